/*
 * Turns a pairing URI into one record of string, number and flag fields through a single parse
 * call. The label in the URI path supplies the account name and the fallback issuer. The host
 * field holds the whole path, not the URI's host. Every other field comes from a decoded query
 * parameter, with a default when it is absent.
 */
package app.qrcode

import android.net.Uri

data class AuthenticatePairingQrCode(
    val host: String,
    val accountName: String,
    val secret: String,
    val issuer: String,
    val digits: Number,
    val period: Number,
    val enrollmentCode: String,
    val serverTime: String,
    val pin: String,
    val failedWipe: Number,
    val timeout: Number,
    val supportedSdk: String,
    val saver: Number,
    val pinLength: Number,
    val mobileHref: String,
    val mobileServicesUrl: String,
    val mdmValidation: Boolean,
    val tempClientIdSecret: String
) {
    companion object {
        /**
         * For path "/totp/Acme:alice", splitting on ':' gives "alice" as the account name and,
         * with no issuer parameter, "/totp/Acme" reduced to "Acme". A path without ':' gives the
         * same text for both, and a null path gives "User".
         */
        fun parse(qrCode: Uri): AuthenticatePairingQrCode {
            // digits, period, failedwipe, timeout and saver use toInt, so a non-numeric value
            // throws NumberFormatException out of parse; only pinlength falls back to 0 through
            // toIntOrNull.
            return AuthenticatePairingQrCode(
                host = qrCode.path ?: "",
                accountName = qrCode.path?.split(":")?.last()?.replace("totp/", "")?.removePrefix("/") ?: "User",
                secret = qrCode.getQueryParameter("secret") ?: "",
                // Explicit issuer parameter first, otherwise the label's first part.
                issuer = qrCode.getQueryParameter("issuer")
                    ?: qrCode.path?.split(":")?.first()?.replace("totp/", "")?.removePrefix("/")
                    ?: "",
                digits = qrCode.getQueryParameter("digits")?.toInt() ?: 6,
                period = qrCode.getQueryParameter("period")?.toInt() ?: 30,
                enrollmentCode = qrCode.getQueryParameter("enrollmentcode") ?: "",
                serverTime = qrCode.getQueryParameter("servertime") ?: "",
                pin = qrCode.getQueryParameter("pin") ?: "",
                failedWipe = qrCode.getQueryParameter("failedwipe")?.toInt() ?: 0,
                timeout = qrCode.getQueryParameter("timeout")?.toInt() ?: 0,
                supportedSdk = qrCode.getQueryParameter("supportedSdk") ?: "",
                saver = qrCode.getQueryParameter("saver")?.toInt() ?: 0,
                pinLength = qrCode.getQueryParameter("pinlength")?.toIntOrNull() ?: 0,
                mobileHref = qrCode.getQueryParameter("mobileHref") ?: "",
                mobileServicesUrl = qrCode.getQueryParameter("mobileServicesUrl") ?: "",
                mdmValidation = qrCode.getBooleanQueryParameter("mdmValidation", false),
                tempClientIdSecret = qrCode.getQueryParameter("tempClientIdSecret") ?: ""
            )
        }
    }
}
