/*
 * Gson request body for a paged audit-log listing, defaulting to type "user", page 1 and 30
 * entries per page, with both filters null and every subset list empty.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * Property applicationId is sent as app_id; with default Gson settings, null filters are omitted
 * and empty subsets are sent as [].
 */
data class AuditLogsRequest(
        @SerializedName("type")
        var type: String = "user",
        @SerializedName("organization_id")
        var organization_id: String? = null,
        @SerializedName("app_id")
        var applicationId: String? = null,
        @SerializedName("page")
        var page: Int = 1,
        @SerializedName("per_page")
        var perPage: Int = 30,
        @SerializedName("subset")
        var subset: MutableList<String> = mutableListOf(),
        @SerializedName("tfa_subset")
        var tfaSubset: MutableList<String> = mutableListOf(),
        @SerializedName("meta_data_subset")
        var metaDataSubset: MutableList<String> = mutableListOf(),
        @SerializedName("workstation_subset")
        var workstationSubset: MutableList<String> = mutableListOf(),
        @SerializedName("workstation_event_subset")
        var workstationEventSubset: MutableList<String> = mutableListOf()
)
