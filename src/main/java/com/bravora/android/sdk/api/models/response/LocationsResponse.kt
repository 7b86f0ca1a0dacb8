/*
 * Wraps the list of locations found under the JSON key "locations".
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class LocationsResponse(
    @SerializedName("locations")
    var locations: MutableList<LocationResponse> = mutableListOf(),
): BaseResponse()
