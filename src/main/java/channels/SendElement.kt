/*
 * Abstract sender node on p_2 that implements SendChannel with fixed defaults.
 */
package channels

import channels.b_2
import channels.n_2
import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.p_2

public abstract class SendElement<E> : p_2(), SendChannel<E> {
    /**
     * Returns the same b_2.b value whatever the node's state.
     */
    override fun tryResumeSend(): c0_2? = b_2.b
    abstract fun resumeClosed(closed: n_2<*>)
    /**
     * Null by default, meaning there is no handler for a value that is not delivered. Subclasses
     * override this to supply one.
     */
    open fun undeliveredHandler(value: E): ((cause: Throwable) -> Unit)? = null
}
