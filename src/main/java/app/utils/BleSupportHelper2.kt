/*
 * Gives in-app feedback on a notification: it plays the default notification sound and runs a
 * short vibration. Each action checks its own AppPrefs switch, and both do nothing when the
 * context is null.
 */
package app.utils

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import prefs.AppPrefs

object BleSupportHelper2 {
    fun playRingtone(context: Context?) {
        if (context == null) return

        if (!AppPrefs.isInAppSound) return

        try {
            // Any failure to look up or play the ringtone is caught and printed, so the caller
            // never sees an exception.
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(context, notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    fun vibrate(context: Context?) {
        if (context == null) return

        if (!AppPrefs.isInAppVibrate()) return

        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Off/on timings in milliseconds: no delay, 150 on, 50 off, 150 on, 50 off. That gives two
        // buzzes within 400 ms.
        val pattern = longArrayOf(0, 150, 50, 150, 50)
        // From API 26 the VibrationEffect waveform is used; older devices take the deprecated
        // array overload with the same pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // -1 - don't repeat
            v.vibrate(
                VibrationEffect.createWaveform(
                    pattern,
                    -1
                )
            )
        } else {
            // -1 - don't repeat
            v.vibrate(pattern, -1)
        }
    }
}
