/*
 * Tests whether an AuthMethod2 value is SYMBOL or SPAN using a fixed set.
 */
package text.spans

import app.account.AuthMethod2

private val SYMBOL_AND_SPAN_TYPES = setOf(AuthMethod2.SYMBOL, AuthMethod2.SPAN)

fun AuthMethod2.isSymbolOrSpan(): Boolean {
    return SYMBOL_AND_SPAN_TYPES.contains(this)
}
