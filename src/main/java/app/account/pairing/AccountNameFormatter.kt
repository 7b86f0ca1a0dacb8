/*
 * Builds a text label for an account. It prefers the SDK display name when asked, and otherwise
 * derives the label from the underscore-separated license name.
 */
package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount
import java.util.Locale
import app.logging.Logger

interface AccountNameFormatter {
    companion object DisplayNameStyles {
        enum class DisplayNameStyle { SHORT, FULL }

        fun formatLabel(
            account: ItsMeAccount,
            formatType: DisplayNameStyle,
            useDisplayName: Boolean
        ): String {
            var result = ""
            try {
                val pName = SdkFacade.getDisplayName(account.accountKey)

                // The display name is used only when useDisplayName is set and the name is not
                // blank; otherwise formatType picks the license-derived form.
                result = if (useDisplayName && pName.isNotBlank()) {
                    pName
                } else if (formatType == DisplayNameStyle.SHORT) {
                    // SHORT keeps the second underscore part in upper case, so "corp_gold_eu"
                    // gives "GOLD"; a name with no second part, such as "basic", is returned
                    // unchanged.
                    account.license.licenseName
                        .split("_")
                        .getOrNull(1)
                        ?.uppercase()
                        ?: account.license.licenseName
                } else if (formatType == DisplayNameStyle.FULL) {
                    // FULL capitalises each part's first letter in the default locale and joins
                    // the parts with spaces, so "corp_gold" gives "Corp Gold".
                    account.license.licenseName
                        .split("_")
                        .joinToString(" ") { part -> part.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
                } else {
                    ""
                }
            } catch (e: Exception) {
                // Any failure, including one in the display name lookup, is logged, and result
                // keeps its initial value.
                Logger.d(e, "Can't format ItsMeAccount.license")
            }

            return result
        }
    }
}
