/*
 * Wraps an Espresso CountingIdlingResource and mirrors each increment and decrement in a logged
 * local count. The resource reports idle only when increments and decrements balance.
 */
package app.idle

import androidx.test.espresso.idling.CountingIdlingResource
import app.logging.Logger

object CallCounter {

    private val TAG = CallCounter::class.java.name
    private val delegate: CountingIdlingResource = CountingIdlingResource(TAG)
    private var count: Int = 0

    fun decrement() {
        delegate.decrement()
        count--
        Logger.i("Decrement Counter - $count")
    }

    fun increment() {
        delegate.increment()
        count++
        Logger.i("Increment Counter - $count")
    }
}
