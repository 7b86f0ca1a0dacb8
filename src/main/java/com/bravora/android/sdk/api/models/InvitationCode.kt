/*
 * Invitation data that Gson reads from snake_case JSON keys, with derived settings.
 */
package com.bravora.android.sdk.api.models

import com.google.gson.annotations.SerializedName

class InvitationCode(
    @field:SerializedName("invitation_token")
    var invitationCode: String,
    @field:SerializedName("email_address")
    var email: String,
    @field:SerializedName("license")
    var license: String,
    @field:SerializedName("ec")
    var ec: Int?,
    @field:SerializedName("pin")
    var pin: Int?
) {
    /**
     * True only when ec is 1; null or any other value gives false.
     */
    val ecKeysRequired: Boolean
        get() = ec != null && ec == 1

    /**
     * A missing pin gives 8.
     */
    val pinLength: Int
        get() = pin ?: 8
}
