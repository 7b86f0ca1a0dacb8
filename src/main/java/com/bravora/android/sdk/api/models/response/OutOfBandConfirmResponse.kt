/*
 * Carries a TOTP title and secret, in both plain and encrypted form, from an out-of-band
 * confirmation. Each field defaults to an empty string.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OutOfBandConfirmResponse(
    @SerializedName("totp_title")
    var totpTitle: String? = "",
    @SerializedName("totp_secret")
    var totpSecret: String? = "",
    @SerializedName("encrypted_totp_secret")
    var encryptedTotpSecret: String? = ""
) : BaseResponse(),Serializable
