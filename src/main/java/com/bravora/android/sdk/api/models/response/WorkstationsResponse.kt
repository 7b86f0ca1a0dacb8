/*
 * Holds the list under the "workstations" JSON key, which starts out empty.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WorkstationsResponse : BaseResponse(), Serializable {
    @SerializedName("workstations")
    var workstations: List<WorkstationResponse> = mutableListOf()
}
