/*
 * Carries one account's fields, every constructor value nullable, including the OTP seed, period
 * and length and a pin configuration kept as a string.
 */
package com.branonor.authenticate.db.entities

import androidx.annotation.Keep

@Keep
data class TransitionAccount(
    val sId: Int?,
    val created: Int?,
    val updated: Int?,
    val pos: Int?,
    val name: String?,
    val url: String?,
    val regId: String?,
    val enrollmentType: Int?,
    val enrolledOn: Int?,
    val serverTime: Int?,
    val otpSeed: String?,
    val otpPeriod: Int?,
    val otpLen: Int?,
    val pinConfig: String?,
    val accountName: String?,
    val issuer: String?,
    val issuerIconUri: String?
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore id; it starts at 0, not
     * null.
     */
    var id: Int? = 0

    companion object {
        const val URL_TYPE = 1
        const val QR_TYPE = 2
    }
}
