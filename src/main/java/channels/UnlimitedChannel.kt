/*
 * Channel on a_2 whose four flag methods are fixed to true and made final.
 */
package channels

import channels.a_2

/**
 * onUndeliveredElement passes to a_2 unchanged.
 */
public open class UnlimitedChannel<E>(onUndeliveredElement: (E) -> Unit) : a_2<E>(onUndeliveredElement) {
    final override fun P(): Boolean = true
    final override fun r(): Boolean = true
    final override fun u(): Boolean = true
    final override fun Q(): Boolean = true
}
