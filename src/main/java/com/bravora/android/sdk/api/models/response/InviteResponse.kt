/*
 * Holds the on-premise server URL from the JSON, which may be null.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

data class InviteResponse(
    @SerializedName("on_premise_server_url")
    var urlPremiseServerUrl: String?
) : BaseResponse()
