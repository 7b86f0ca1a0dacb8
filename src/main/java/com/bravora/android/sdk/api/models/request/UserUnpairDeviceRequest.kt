/*
 * Body for unpairing a device, carrying only a reason string.
 */
package com.bravora.android.sdk.api.models.request

import com.bravora.android.sdk.api.models.response.BaseResponse

data class UserUnpairDeviceRequest(
    var reason: String
) : BaseResponse()
