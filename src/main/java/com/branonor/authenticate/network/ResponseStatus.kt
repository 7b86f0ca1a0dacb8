/*
 * Lists response statuses, and Gson maps each lowercase JSON string to its constant.
 */
package com.branonor.authenticate.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ResponseStatus {
    @SerializedName("accepted")
    ACCEPTED,

    @SerializedName("expired")
    EXPIRED,

    @SerializedName("wrong")
    WRONG,

    @SerializedName("denied")
    DENIED,
}
