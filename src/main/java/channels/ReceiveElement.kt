/*
 * Abstract node, built on p_2, for a waiting receiver. Subclasses supply how it is resumed with a
 * value, completed, or ended by a closed n_2.
 */
package channels

import channels.n_2
import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.p_2

public abstract class ReceiveElement() : p_2() {
    abstract fun resumeValue(): Any?
    abstract fun tryResumeReceive(otherOp: p_2.c_2): c0_2?
    abstract fun completeReceive()
    /**
     * Does nothing by default, so only subclasses that need cancellation work override it.
     */
    open fun onCancelled() {}
    abstract fun resumeClosed(closed: n_2<*>)
}
