/*
 * Gson registration payload carrying the invitation token, email, public keys, paired device ids
 * and device, app and push details, with each multi-word field given a snake_case JSON key through
 * SerializedName.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * Only securePublicKey and pushProvider are nullable, and Gson by default leaves null fields out
 * of its JSON, so those keys may be absent. A false isSecurePairing or deviceSecureStorage is
 * still written as false, and an empty pairedUids is written as an empty array.
 */
data class UserRegisterRequest(
    @SerializedName("invitation_token")
    var invitationToken: String,
    @SerializedName("email_address")
    var email: String,
    @SerializedName("public_key")
    var publicKey: String,
    @SerializedName("secure_public_key")
    var securePublicKey: String?,
    @SerializedName("device_uid")
    var deviceUid: String,
    @SerializedName("push_token")
    var pushToken: String,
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
    @SerializedName("push_mode")
    var pushMode: String,
    @SerializedName("secure_pairing")
    var isSecurePairing: Boolean,
    @SerializedName("device_secure_storage")
    var deviceSecureStorage: Boolean,
    @SerializedName("push_provider")
    var pushProvider: String?,
    @SerializedName("device_pairing_uids")
    var pairedUids: List<String>
) : BaseRequest()
