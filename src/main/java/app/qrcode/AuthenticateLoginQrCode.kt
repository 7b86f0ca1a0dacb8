/*
 * Builds a login record from a QR code string and reports whether all three of its fields were
 * found. The URL and request id come from Android's decoded query lookup. The secret is cut from
 * the raw text, so it keeps any percent-encoding. Anything missing becomes empty, which makes
 * isComplete false.
 */
package app.qrcode

import android.net.Uri

data class AuthenticateLoginQrCode(val mobileServicesUrl: String, val tempClientIdSecret: String, val requestId: String) {
    fun isComplete(): Boolean {
        return mobileServicesUrl.isNotEmpty() && tempClientIdSecret.isNotEmpty() && requestId.isNotEmpty()
    }
    companion object {
        fun parse(qrCode: String): AuthenticateLoginQrCode {
            val uri = Uri.parse(qrCode)
            return AuthenticateLoginQrCode(
                mobileServicesUrl = uri.getQueryParameter("mobileServicesUrl") ?: "",
                tempClientIdSecret = extractParameter(qrCode, "tempClientIdSecret"),
                requestId = uri.getQueryParameter("requestId") ?: ""
            )
        }

        // Reads the raw, undecoded value of a query parameter; empty if absent or malformed.
        private fun extractParameter(qrCode: String, key: String): String {
            try {
                val urlEncoded = qrCode.split(Regex("\\?"))[1]
                // The first pair that starts with the key is used, and the split limit of 2 keeps
                // any later '=' signs, so "tempClientIdSecret=a=b" gives "a=b".
                urlEncoded.split(Regex("&")).forEach { value ->
                    if (value.startsWith(key)) return value.split(Regex("="), 2)[1]
                }
            } catch (e: Exception) {}
            return ""
        }
    }
}
