/*
 * Reports whether a QR login needs a secure key, from secure_key_required; false when not set.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class QrLoginResponse(
        @SerializedName("secure_key_required")
        var secureKeyRequired: Boolean = false
) : BaseResponse() {
    override fun toString(): String {
        return "QrLoginResponse(secureKeyRequired=$secureKeyRequired)"
    }
}
