package secureauth.android.token.common

import android.os.Handler

class PasscodeScheduler {
    private val mHandler: Handler
    private var slowRefresh = false
    private var mPeriod: Int = 0
    private var mListener: Listener? = null
    private val mOTPUpdateRunnable = Runnable { notifyAndScheduleNext(true) }

    init {
        // The handler binds to the creating thread's Looper, so this class must be built on a
        // thread that has one, such as the main thread.
        mHandler = Handler()
    }

    /**
     * Sets the period of the code generation.
     *
     * @param period The code generation period.
     */
    fun setPeriod(period: Int) {
        mPeriod = period
    }

    /**
     * Starts asynchronous updates of the OTP every period.
     *
     * @param listener The [Listener] used to notify user when OTP updates.
     */
    fun start(listener: Listener?) {
        // With no period set, start does nothing and no listener is kept.
        if (mPeriod > 0) {
            mListener = listener
            notifyAndScheduleNext(false)
        }
    }

    /**
     * Stops the OTP updates.
     */
    fun stop() {
        mListener = null
        // Clearing the listener first also makes any callback that is already running stop
        // rescheduling.
        mHandler.removeCallbacks(mOTPUpdateRunnable)
    }

    /**
     * Gets the number of milliseconds remaining until the next update.
     *
     * @return The number of milliseconds until next update.
     */
    private val remainingMillis get() = if (mPeriod > 0) (mPeriod * MILLIS - System.currentTimeMillis() % (mPeriod * MILLIS)).toInt() else 0

    /**
     * Aims at 500 ms past the next whole second; at clock 65,200 ms this is 800 + 500 = 1300.
     */
    private val refreshMs get() = (REFRESH_MS - System.currentTimeMillis() % REFRESH_MS).toInt() + SHIFT_MS

    /**
     * Gets the number of seconds remaining until the next update.
     *
     * @return The number of seconds until next update.
     */
    val remainingSeconds get() = remainingMillis / MILLIS

    /**
     * Notifies the listener if asked and schedules the next update.
     */
    private fun notifyAndScheduleNext(notify: Boolean) {
        if (mListener != null) {
            val ms = remainingMillis
            if (notify) {
                mListener!!.onRefresh(ms / MILLIS)
            }
            // In fast mode it ticks about once a second. In slow mode it waits until the period
            // boundary.
            mHandler.postDelayed(mOTPUpdateRunnable, if (!slowRefresh) refreshMs.toLong() else ms.toLong())
        }
    }

    fun setSlowRefresh(slow: Boolean) {
        slowRefresh = slow
    }

    interface Listener {
        fun onRefresh(remainingSecs: Int)
    }

    companion object {
        private const val MILLIS = 1000
        private const val REFRESH_MS = 1000
        private const val SHIFT_MS = 500
    }
}
