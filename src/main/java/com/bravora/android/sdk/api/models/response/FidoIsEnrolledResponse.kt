/*
 * Holds the enrollment flag that the JSON reports under "is_enrolled".
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

class FidoIsEnrolledResponse(
    @SerializedName("is_enrolled")
    val isEnrolled: Boolean
) : BaseResponse()
