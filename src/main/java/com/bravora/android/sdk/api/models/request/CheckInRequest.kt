/*
 * Check-in payload with coordinates, location name and a metadata string, each mapped to a
 * snake_case JSON key.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * locationId defaults to null but comes before the required locationName, so callers leaving it
 * out must use named arguments.
 */
data class CheckInRequest(
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double,
    @SerializedName("location_id")
    var locationId: Long? = null,
    @SerializedName("location_name")
    var locationName: String,
    @SerializedName("meta_data")
    var metaData: String)
