/*
 * Latitude and longitude pair that Gson serializes under the keys lat and lon.
 */
package us.bravora.domain.location

import com.google.gson.annotations.SerializedName

data class DataLocationPos(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lon") val longitude: Double
)
