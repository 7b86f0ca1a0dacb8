package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * Unset fields stay null; the serialized names are the snake_case ones given.
 */
data class UserProfileRequest(
    @SerializedName("first_name")
    var firstName: String? = null,
    @SerializedName("last_name")
    var lastName: String? = null,
    @SerializedName("email_address")
    var email: String? = null
)
