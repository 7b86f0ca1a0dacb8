/*
 * Wraps the list of device entries found under the JSON key "devices".
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DevicesResponse(
    @SerializedName("devices")
    var devices: MutableList<DeviceResponse> = mutableListOf(),
): BaseResponse(), Serializable
