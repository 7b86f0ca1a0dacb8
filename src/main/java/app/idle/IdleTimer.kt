/*
 * Marks the app busy for a fixed delay. start records the time and delay, then schedules a
 * main-thread RxJava timer that sets the shared idleFlag back to true when it fires. setIdle can
 * also change that flag directly.
 */
package app.idle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import state.AppState
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object IdleTimer {

    private var idleFlag: AtomicBoolean = AtomicBoolean(true)
    private var lastUpdateTime: Long = 0
    private var delayMillis: Long = 0

    @JvmStatic
    fun getState(): AppState? {
        return null
    }

    fun setIdle(idle: Boolean) {
        idleFlag.set(idle)
    }

    fun start(delayInMilliseconds: Long) {
        lastUpdateTime = System.currentTimeMillis()
        delayMillis = delayInMilliseconds
        scheduleIdleCheck()
    }

    private fun scheduleIdleCheck() {
        // The flag is busy from scheduling until the timer fires. Calling start again adds another
        // timer, and the earlier one still fires and sets the flag.
        idleFlag.set(false)
        val timer =
            Observable.timer(
                delayMillis,
                TimeUnit.MILLISECONDS
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
        // once the delay has passed, mark the app as idle again
        val onTimerFired: (Long) -> Unit = {
            setIdle(true)
            getState()
        }
        timer.subscribe(onTimerFired)
    }
}
