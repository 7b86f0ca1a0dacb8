/*
 * Request model pairing a latitude and longitude, which Gson writes under those same JSON keys.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class FindLocationRequest(

        @SerializedName("latitude")
        var latitude: Double,

        @SerializedName("longitude")
        var longitude: Double
)
