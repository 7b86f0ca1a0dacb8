/*
 * Base for responses that may carry a content string under the key content, which stays null when
 * absent.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

open class BaseJwtResponse(
    @SerializedName("content")
    var content: String? = null
)
