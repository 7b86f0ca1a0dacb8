/*
 * Describes the app and device for a login check: versions, device type and brand, app identifier,
 * optional build and push details, and secure storage support.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * pushMode is private, so callers can set it only through the constructor and it otherwise stays
 * "production". Gson still writes it as push_mode because it reads fields by reflection.
 */
data class CheckLoginRequest(
    @SerializedName("api_version")
    var apiVersion: String,
    @SerializedName("os_type")
    var osType: String,
    @SerializedName("app_version")
    var appVersion: String,
    @SerializedName("device_type")
    var deviceType: String,
    @SerializedName("device_brand")
    var deviceBrand: String,
    @SerializedName("os_version")
    var osVersion: String,
    @SerializedName("app_identifier")
    var appIdentifier: String,
    @SerializedName("build")
    var build: String? = null,
    @SerializedName("push_token")
    var pushToken: String? = null,
    @SerializedName("push_mode")
    private var pushMode: String = "production",
    @SerializedName("push_provider")
    var pushProvider: String? = null,
    @SerializedName("device_secure_storage")
    var deviceSecureStorage: Boolean,
)
