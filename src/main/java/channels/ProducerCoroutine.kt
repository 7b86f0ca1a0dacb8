/*
 * Runs a producer body and ties its end to the wrapped channel. The two true flags go to g_2, and
 * both completion paths call t on a1().
 */
package channels

import channels.f_2
import channels.g_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.m0_2

internal class ProducerCoroutine<E>(
    parentContext: CoroutineContext,
    channel: f_2<E>
) : g_2<E>(parentContext, channel, true, true), ProducerScope<E> {
    override fun a(): Boolean = super.a()

    override fun W0(cause: Throwable, handled: Boolean) {
        // On failure, t(cause) is tried first. The cause goes to m0_2.a with this context only if
        // t returns false and handled is false.
        if (!a1().t(cause) && !handled) {
            m0_2.a(context, cause)
        }
    }

    override fun X0(value: Unit) {
        // Normal completion calls t with no cause.
        a1().t()
    }
}
