/*
 * Schedules a one-shot wakeup alarm that restarts a given Android service one minute later. The
 * alarm is keyed by a request code, so a scheduler's pending intent stays apart from those using
 * other codes. Both public methods schedule the same alarm.
 */
package app.keys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler<T extends Service> {

    /**
     * One minute, added to the current wall-clock time in scheduleAlarm.
     */
    private static final int DELAY_MS = 60 * 1000;

    /**
     * Request code for the PendingIntent; 99 unless the constructor supplies one.
     */
    private int requestCode = 99;

    public AlarmScheduler() {
    }

    public AlarmScheduler(int requestCode) {
        this.requestCode = requestCode;
    }

    // Sets a one-shot alarm that starts the service again after a minute.
    private void scheduleAlarm(T service) {
        final Intent intent = new Intent(service.getApplicationContext(), service.getClass());
        intent.setPackage(service.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MS, pending);
    }

    public void armAlarm(T service) {
        scheduleAlarm(service);
    }

    public void rearmAlarm(T service) {
        scheduleAlarm(service);
    }

}
