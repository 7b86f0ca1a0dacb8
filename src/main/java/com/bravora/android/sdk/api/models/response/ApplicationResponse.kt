/*
 * Models one application entry parsed by Gson and passed between Android components via Parcelize,
 * with two derived read-only properties.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import time.LogDateTime
import kotlinx.parcelize.Parcelize

@Parcelize
data class ApplicationResponse(
    val id: Int = 0,
    val name: String = "",
    val uid: String? = "",
    val secret: String? = "",
    @SerializedName("color")
    private val colorNotSafe: String = "",
    @SerializedName("last_auth")
    val lastAuthorization: String? = null,
    val possiblePolicies: ArrayList<String>? = arrayListOf(),
    val type: String = ""
) : BaseJwtResponse(), Parcelable {


    /**
     * Returns null when last_auth was absent; otherwise it parses the raw string through
     * LogDateTime on every read.
     */
    val applicationLastAuthorization: LogDateTime?
        get() {
            return lastAuthorization?.let {
                LogDateTime.parse(it)
            }
        }

    // Prefixes the server-sent color with "#" when it is missing
    val color: String
        get() {
            // For example, "ff0000" becomes "#ff0000", while "#00ff00" is returned unchanged.
            return if (colorNotSafe.startsWith("#")) colorNotSafe else "#$colorNotSafe"
        }


}
