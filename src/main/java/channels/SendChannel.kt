package channels

import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.p_2

/**
 * Hooks a waiting sender exposes: a test with tryResumeSend, a prepare step tied to a p_2.c_2
 * operation, and resumeSend with the value.
 */
public interface SendChannel<E> {
    fun tryResumeSend(): Any?
    fun resumeSend(value: E)
    fun prepareSend(value: E, otherOp: p_2.c_2): c0_2?
}
