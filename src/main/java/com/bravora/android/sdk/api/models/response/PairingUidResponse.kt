/*
 * Holds the pairing UID read from the JSON key pairing_uid, null unless set.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class PairingUidResponse(
        @SerializedName("pairing_uid")
        var pairingUid: String? = null
) : BaseResponse() {
    override fun toString(): String {
        return "PairingUidResponse(pairingUid=$pairingUid)"
    }
}
