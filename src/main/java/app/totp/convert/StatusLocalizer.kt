/*
 * Maps transaction status strings, ignoring case, to localized display text. One function builds a
 * full sentence and the other a short label. Both return an empty string for null or empty input
 * and return unknown statuses unchanged.
 */
package app.totp.convert

import secureauth.android.token.R
import com.soldenix.common.localization.LocalizedStrings
import java.util.Locale

object StatusLocalizer {

    fun getTransactionStatusText(status: String?): String {
        var statusText: String = status ?: ""
        // For example, "Approved" lowercases to "approved" and yields the transaction_request_was
        // text, a space, then mfa_accepted. "expired" instead uses a single standalone string.
        if (statusText != "") {
            status?.lowercase(Locale.ROOT)?.let {
                statusText = when (it) {
                    "approved" -> LocalizedStrings.string(R.string.transaction_request_was) + " " + LocalizedStrings.string(R.string.mfa_accepted)
                    "rejected" -> LocalizedStrings.string(R.string.transaction_request_was) + " " + LocalizedStrings.string(R.string.mfa_declined)
                    "expired" -> LocalizedStrings.string(R.string.transaction_request_expired)
                    "pending" -> LocalizedStrings.string(R.string.transaction_request_was) + " " + LocalizedStrings.string(R.string.mfa_pending)
                    else -> statusText
                }

            }
        }
        return statusText
    }

    fun getStatusLabel(status: String?): String {
        var statusLabel: String = status ?: ""
        if (statusLabel != "") {
            // Unlike the sentence form, "expired" maps here to mfa_expired, so every known status
            // gives a single short word.
            statusLabel = when (status?.lowercase(Locale.ROOT)) {
                "approved" -> LocalizedStrings.string(R.string.mfa_accepted)
                "rejected" -> LocalizedStrings.string(R.string.mfa_declined)
                "expired" -> LocalizedStrings.string(R.string.mfa_expired)
                "pending" -> LocalizedStrings.string(R.string.mfa_pending)
                else -> statusLabel
            }
        }

        return statusLabel
    }
}
