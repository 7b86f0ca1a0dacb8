/*
 * Carries workstation and user details decoded from a QR code's JSON and turns them into a pairing
 * request. validateFields gives a readable reason for the first missing value, and
 * toWorkstationPairRequest builds the request. Both use the same five required fields, but
 * validation also rejects blank strings while conversion rejects only nulls.
 */
package com.bravora.android.sdk.api.models

import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import com.google.gson.annotations.SerializedName

class WorkstationQrCode(

    @SerializedName("unique_workstation_id") val uniqueWorkstationId: kotlin.String?,

    @SerializedName("device_name") val deviceName: kotlin.String?,

    @SerializedName("user_name") val username: kotlin.String?,

    @SerializedName("unique_user_id") val uniqueUserId: kotlin.String?,

    @SerializedName("session_state") val sessionState: kotlin.String?,

    @SerializedName("ip_address") val ipAddress: kotlin.String?,

    @SerializedName("public_key") var publicKey: kotlin.String?,

    @SerializedName("domain_name")
    val domainName: kotlin.String?,

    @SerializedName("totp_secret")
    val totpSecret: kotlin.String?,

    @SerializedName("os")
    val operatingSystem: kotlin.String?
) {
    /**
     * Returns null when any required field is null. Otherwise ipAddress and totpSecret fall back
     * to empty strings, and domainName and operatingSystem may be passed on as null.
     */
    fun toWorkstationPairRequest(): WorkstationPairRequest? {
        // Local copy so the mutable property can be smart-cast after the null check
        val publicKey = this.publicKey
        if (uniqueWorkstationId == null ||
            deviceName == null ||
            username == null ||
            uniqueUserId == null ||
            publicKey == null) {
            return null
        }

        return WorkstationPairRequest(
            uniqueWorkstationId,
            deviceName,
            username,
            ipAddress.orEmpty(),
            uniqueUserId,
            publicKey,
            domainName,
            operatingSystem,
            totpSecret.orEmpty()
        ).apply {
            // Set after construction, so every request built here carries organization id 1
            // whatever the QR code holds.
            organizationId = 1
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so if both deviceName and
     * username are blank, only the device name is reported. Success yields true with a null
     * message.
     */
    fun validateFields(): Pair<Boolean, String?> {
        if (uniqueWorkstationId.isNullOrBlank())
            return Pair(false, "Unique workstation id is null or blank")
        if (deviceName.isNullOrBlank())
            return Pair(false, "Device name is null or blank")
        if (username.isNullOrBlank())
            return Pair(false, "Username is null or blank")
        if (uniqueUserId.isNullOrBlank())
            return Pair(false, "Unique user id is null or blank")
        if (publicKey.isNullOrBlank())
            return Pair(false, "Public key is null or blank")

        return Pair(true, null)
    }
}
