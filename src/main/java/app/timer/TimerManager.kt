/*
 * Process-wide clock ticker for TOTP-style countdowns. start polls the wall clock every 500 ms on
 * the Android main thread, emits the second of the minute on secondsSubject, and signals
 * halfMinuteSubject at seconds 0 and 30. Each tick stores its time in lastTickMillis, which the
 * remaining-time helpers read, so they work from 0 until start has run.
 */
package app.timer

import io.reactivex.Observable
import app.logging.Logger
import java.util.Calendar
import java.util.concurrent.TimeUnit

object TimerManager {

    val secondsSubject = io.reactivex.subjects.PublishSubject.create<String>()
    val halfMinuteSubject = io.reactivex.subjects.PublishSubject.create<Unit>()
    private val TAG = TimerManager::class.java.name
    private var subscription: io.reactivex.disposables.Disposable? = null
    private var lastTickMillis: Long = 0
    private var isActive: Boolean = false

    /**
     * Worked example: with interval 30 and lastTickMillis 65_000, cycleStart is 60_000 and the
     * result is 25_000. A tick exactly on a boundary gives the full interval, never 0. Null means
     * 30 s, and an interval of 0 divides by zero.
     */
    fun getRemainingMillis(totpInterval: Int? = 30): Long {
        val interval = (totpInterval ?: 30) * 1000L
        val cycleStart = lastTickMillis - lastTickMillis % interval
        return interval - (lastTickMillis - cycleStart)
    }

    /**
     * The same calculation in whole seconds: 65_000 ms gives 65 % 30 = 5, so the result is 25.
     */
    fun getRemainingSeconds(totpInterval: Int? = 30): Int {
        val interval = totpInterval ?: 30
        return interval - ((lastTickMillis / 1000).toInt() % interval)
    }

    fun start() {
        subscription = Observable.interval(500, TimeUnit.MILLISECONDS)
            .startWith(0L)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { it.toString() }
            .subscribe {
                val cal = Calendar.getInstance()
                val seconds = cal.get(Calendar.SECOND)
                lastTickMillis = cal.timeInMillis
                if (isActive) {
                    Logger.log("seconds=$seconds")
                }
                // Ticks are 500 ms apart, so two ticks can fall in second 0 or 30, and subscribers
                // may get the signal twice.
                if (seconds == 0 || seconds == 30) {
                    halfMinuteSubject.onNext(Unit)
                }
                secondsSubject.onNext(seconds.toString())
            }
    }

    /**
     * The subjects are not completed, so subscribers stay attached and start can run again.
     */
    fun stop() {
        subscription?.dispose()
    }
}
