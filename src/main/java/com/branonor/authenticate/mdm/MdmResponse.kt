/*
 * Holds an access-token response parsed by Gson. isValid requires a non-blank token and a positive
 * expires_in.
 */
package com.branonor.authenticate.mdm

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MdmResponse(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("expires_in") val expiresIn: Long = 0L,
) {
    fun isValid(): Boolean {
        return accessToken.isNotBlank() && expiresIn > 0
    }
}
