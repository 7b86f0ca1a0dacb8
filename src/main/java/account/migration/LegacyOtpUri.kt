/*
 * Reads a legacy OTP link. The companion checks its scheme, and each property takes one query
 * parameter, or an empty string when it is absent.
 */
package account.migration

import android.net.Uri

class LegacyOtpUri(uri: Uri) {
    companion object {
        fun isOtpUri(uri: Uri): Boolean {
            val scheme: String = uri.scheme ?: ""

            return scheme == "secureauthotp"
        }
    }

    val otpUrl: String = uri.getQueryParameter("saotpurl") ?: ""
    val accountName: String = uri.getQueryParameter("acctname") ?: ""
}
