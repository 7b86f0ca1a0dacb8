/*
 * Response whose page data arrives under the JSON key data, along with the base status fields.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

class BiobehavioralLoaPageResponse : BaseResponse() {
    @SerializedName("data")
    val base64_encoded_html: String? = ""
}
