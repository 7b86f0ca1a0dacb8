/*
 * Base for request bodies, adding a response_format key that defaults to "json".
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * The property is open, so a subclass may override the default format.
 */
open class BaseRequest(
    @SerializedName("response_format")
    open val responseFormat: String = "json"
)
