/*
 * Invitation request model extending BaseRequest, where Gson maps each property to its snake_case
 * JSON key.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * Email, uid and secret must be given; the names and phone number may be null, and
 * dontForwardToOnPrem is true unless the caller passes false.
 */
data class InviteRequest(
        @SerializedName("first_name")
        var firstName: String?,
        @SerializedName("last_name")
        var lastName: String?,
        @SerializedName("email_address")
        var email: String,
        @SerializedName("uid")
        var uid: String,
        @SerializedName("secret")
        var secret:String,
        @SerializedName("mobile_phone_number")
        var phoneNumber: String?,
        @SerializedName("dont_forward_to_onprem")
        var dontForwardToOnPrem: Boolean = true
) : BaseRequest()
