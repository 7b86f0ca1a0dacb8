/*
 * Scope handed to a produce block, combining n0_2 with a0_2 and exposing that a0_2 as channel.
 */
package channels

import channels.a0_2
import kotlinx.coroutines.n0_2

public interface ProducerScope<E> : n0_2, a0_2<E> {
    public val channel: a0_2<E>
}
