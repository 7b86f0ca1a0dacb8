/*
 * Pairs an optional mobile phone number with a required mobile token.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * The phone number defaults to null before the token, so callers omitting it must name the token.
 */
data class ConfirmPhoneNumberRequest(
    @SerializedName("mobile_phone_number")
    var mobilePhoneNumber: String? = null,
    @SerializedName("mobile_token")
    var mobileToken: String)
