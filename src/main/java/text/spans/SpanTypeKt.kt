package text.spans

import app.account.AuthMethod

private val SYMBOL_AND_SPAN_TYPES = setOf(AuthMethod.SYMBOL, AuthMethod.SPAN)

fun AuthMethod.isSymbolOrSpan(): Boolean {
    // True only for SYMBOL and SPAN; every other auth method returns false.
    return SYMBOL_AND_SPAN_TYPES.contains(this)
}
