/*
 * Carries the workstation pairing payload: identifiers, user, IP address, public key, and optional
 * domain, OS and TOTP seed. Gson maps each field to the JSON key in its annotation, or to the
 * property name where there is none.
 */
package com.bravora.android.sdk.api.models.request

import com.bravora.android.sdk.api.models.response.BaseResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WorkstationPairRequest(
    @SerializedName("unique_workstation_id") val uniqueWorkstationId:
    String, val name: String, val username: String,
    @SerializedName("ip_address") val ipAddress: String,
    @SerializedName("unique_user_id") val uniqueUserId: String,
    @SerializedName("public_key") val publicKey: String,
    @SerializedName("domain_name") val domainName: String?,
    @SerializedName("os") val operatingSystem: String?,
    @SerializedName("totp_seed") val totpSeed: String?
) : BaseResponse(), Serializable {
    /**
     * This is not a constructor parameter, so it stays 0 until assigned after construction and is
     * sent as organization_id.
     */
    @SerializedName("organization_id")
    var organizationId:Int = 0
}
