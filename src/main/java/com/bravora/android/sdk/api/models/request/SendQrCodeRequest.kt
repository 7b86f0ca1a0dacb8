package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * represents the request object for sending a QR code.
 */
data class SendQrCodeRequest(@SerializedName("channel") var channel: String, @SerializedName("auth_info") var authInfo: AuthInfo? = null)
