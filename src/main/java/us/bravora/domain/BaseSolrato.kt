/*
 * Gson-serializable base that holds metadata, raw text and a timestamp.
 */
package us.bravora.domain

import com.google.gson.annotations.SerializedName

open class BaseSolrato(
    var metadata: String? = null,
    var raw: String? = null,
    @SerializedName("timestamp") var timestamp: String?
)
