/*
 * Describes one location from the JSON. The coordinates default to 0.0 and the URL defaults to
 * null when they are not supplied.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class LocationResponse(
    @SerializedName("location_id")
    var locationId: Long,
    @SerializedName("location_name")
    var locationName: String,
    @SerializedName("location_url")
    var locationUrl: String? = null,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
) : BaseJwtResponse() {
    /**
     * Returns only the name, so any view that displays items through toString shows the location
     * name.
     */
    override fun toString(): String {
        return locationName
    }
}
