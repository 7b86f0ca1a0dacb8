/*
 * Request body that carries search text, serialized under the JSON key search.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class ApplicationRequest(

    /**
     * Search Text
     */
    @SerializedName("search")
    var search: String
)
