package secureauth.android.token.util;

import android.content.Context;

/**
 * Starts what the token app needs running: the notification channel its pushes are shown on.
 */
public final class AppServices {

    private static final AppServices INSTANCE = new AppServices();

    private boolean started;

    private AppServices() {
    }

    public static AppServices getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once per process; later calls return at once. started is set only after the channel
     * call returns, so a call that throws is tried again next time.
     */
    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        PushHelper.createChannel(context, PushHelper.DEFAULT_CHANNEL);
        started = true;
    }
}
