/*
 * Drives a periodic refresh callback for a time-based code through an Android Handler. Once
 * setPeriod has set a positive period, start stores the listener and posts the first tick without
 * notifying it. Each later tick reports the seconds left in the current period and then reposts
 * itself. Ticks come every second, or once per period when slow refresh is set. stop clears the
 * listener and removes pending posts, and a tick that runs with no listener schedules nothing
 * more.
 */
package com.branonor.authenticate.core.token;

import android.os.Handler;

public class PasscodeScheduler {

    private static final int MILLIS = 1000;
    private static final int SHIFT_MS = 500;
    private static final int REFRESH_MS = 1000;

    public interface Listener {
        void onRefresh(int remainingSeconds);
    }

    private int mPeriod;

    private Handler mHandler;
    private Listener mListener;
    private boolean slowRefresh;
    private final Runnable mOTPUpdateRunnable = new Runnable() {
        public void run() {
            notifyAndScheduleNext(true);
        }
    };

    public PasscodeScheduler() {
        mHandler = new Handler();
    }

    /**
     * Sets the timespan for which the code will be active.
     *
     * @param seconds
     */
    public void setPeriod(int seconds) {
        mPeriod = seconds;
    }

    public void start(Listener listener) {
        if (mPeriod > 0) {
            mListener = listener;
            notifyAndScheduleNext(false);
        }
    }

    public void stop() {
        mListener = null;
        mHandler.removeCallbacks(mOTPUpdateRunnable);
    }

    private int getRemainingMillis() {
        if (mPeriod > 0) {
            return (int) (mPeriod * MILLIS -
                System.currentTimeMillis() % (mPeriod * MILLIS));
        }
        return 0;
    }

    private int getRefreshMs() {
        // Gives the delay to half a second past the next whole second; for example, at 200 ms into
        // a second it returns 1300.
        return (int) (REFRESH_MS - System.currentTimeMillis() % REFRESH_MS) + SHIFT_MS;
    }

    /**
     * Returns the number of seconds until the next code refresh.
     */
    public int getRemainingSeconds() {
        return getRemainingMillis() / 1000;
    }

    private void notifyAndScheduleNext(boolean sendListener) {
        if (mListener != null) {
            int remainingMillis = getRemainingMillis();
            if (sendListener) {
                mListener.onRefresh(remainingMillis / 1000);
            }
            int refreshMs = slowRefresh ? remainingMillis : getRefreshMs();
            mHandler.postDelayed(mOTPUpdateRunnable, refreshMs);
        }
    }

    public void setSlowRefresh(boolean slowRefresh) {
        this.slowRefresh = slowRefresh;
    }
}
