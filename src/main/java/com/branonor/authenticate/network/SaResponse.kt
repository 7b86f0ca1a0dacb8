/*
 * Holds a status response parsed by Gson. Every field is nullable, and the constructor defaults
 * message to an empty string.
 */
package com.branonor.authenticate.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SaResponse(
    @SerializedName("status")
    val status: ResponseStatus? = null,
    @SerializedName("statusCode")
    val statusCode: Int? = null,
    @SerializedName("message")
    val message: String? = ""
)
