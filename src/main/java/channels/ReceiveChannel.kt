/*
 * Contract for the reading side of a channel. It offers suspending receive calls, a non-suspending
 * tryReceive, an iterator, and a clause typed with c_2 from the selects package.
 */
package channels

import channels.h_2
import channels.j_2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.selects.c_2

public interface ReceiveChannel<out E> {
    public fun cancel(cause: CancellationException?)
    public val onReceiveCatching: c_2<j_2<E>>
    public operator fun iterator(): h_2<E>
    public suspend fun receiveCatching(): j_2<E>
    public suspend fun receive(): E
    /**
     * Returns Any? rather than E, so callers must inspect the result before treating it as an
     * element.
     */
    public fun tryReceive(): Any?
}
