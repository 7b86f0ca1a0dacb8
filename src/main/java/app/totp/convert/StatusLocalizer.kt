package app.totp.convert

import app.res.Strings
import com.soldenix.common.localization.LocalizedStrings
import java.util.Locale

object StatusLocalizer {

    /**
     * Blank input stays empty; unknown statuses are returned unchanged with original casing.
     */
    fun getTransactionStatusText(status: String?): String {
        var statusText: String = status ?: ""
        if (statusText != "") {
            status?.lowercase(Locale.ROOT)?.let {
                // Expired uses its own full sentence, so no "was" prefix is joined on.
                statusText = when (it) {
                    "approved" -> LocalizedStrings.string(Strings.transaction_request_was) + " " + LocalizedStrings.string(Strings.mfa_accepted)
                    "rejected" -> LocalizedStrings.string(Strings.transaction_request_was) + " " + LocalizedStrings.string(Strings.mfa_declined)
                    "expired" -> LocalizedStrings.string(Strings.transaction_request_expired)
                    "pending" -> LocalizedStrings.string(Strings.transaction_request_was) + " " + LocalizedStrings.string(Strings.mfa_pending)
                    else -> statusText
                }

            }
        }
        return statusText
    }

    /**
     * Short label form; unknown statuses pass through as given.
     */
    fun getStatusLabel(status: String?): String {
        var statusLabel: String = status ?: ""
        if (statusLabel != "") {
            statusLabel = when (status?.lowercase(Locale.ROOT)) {
                "approved" -> LocalizedStrings.string(Strings.mfa_accepted)
                "rejected" -> LocalizedStrings.string(Strings.mfa_declined)
                "expired" -> LocalizedStrings.string(Strings.mfa_expired)
                "pending" -> LocalizedStrings.string(Strings.mfa_pending)
                else -> statusLabel
            }
        }

        return statusLabel
    }
}
