/*
 * Check-in result that adds optional location info, read from location_info, to the base response
 * fields.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class CheckInResponse(
    @SerializedName("location_info")
    var location: LocationResponse? = null
) : BaseResponse()
