/*
 * Maps an optional AuthMethod2 to localized transaction text: an event label and a short method
 * name, each with a fallback for null or unlisted methods.
 */
package app.audit2

import app.account.AuthMethod2
import secureauth.android.token.R
import com.soldenix.common.localization.LocalizedStrings

/**
 * PAN, SPAN and BPAN share the login label; null or any other method gives a single space.
 */
fun AuthMethod2?.transactionEventLabel(): String = when (this) {
    AuthMethod2.PAN,
    AuthMethod2.SPAN,
    AuthMethod2.BPAN,
    ->
        LocalizedStrings.string(R.string.transaction_event_login)

    AuthMethod2.PCODE -> LocalizedStrings.string(R.string.transaction_event_passcode)
    AuthMethod2.PINFO -> LocalizedStrings.string(R.string.transaction_event_info)
    else -> " "
}

/**
 * Null, PAN and unlisted methods all fall back to the push name.
 */
fun AuthMethod2?.transactionSimpleName(): String = when (this) {
    AuthMethod2.SPAN -> LocalizedStrings.string(R.string.transaction_simple_name_symbol)
    AuthMethod2.BPAN -> LocalizedStrings.string(R.string.transaction_simple_name_biometric)
    AuthMethod2.PINFO -> LocalizedStrings.string(R.string.transaction_simple_name_info)
    AuthMethod2.PCODE -> LocalizedStrings.string(R.string.transaction_simple_name_passcode)
    else -> LocalizedStrings.string(R.string.transaction_simple_name_push)
}
