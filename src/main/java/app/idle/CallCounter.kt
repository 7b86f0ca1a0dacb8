package app.idle

import app.logging.Logger

object CallCounter {

    private val TAG = CallCounter::class.java.name
    private val delegate: t1.a_2 = t1.a_2(TAG)
    private var count: Int = 0

    /**
     * Each call adjusts the local count and the delegate together; the count is unbounded and can
     * go negative.
     */
    fun decrement() {
        delegate.a()
        count--
        Logger.i("Decrement Counter - $count")
    }

    fun increment() {
        delegate.b()
        count++
        Logger.i("Increment Counter - $count")
    }
}
