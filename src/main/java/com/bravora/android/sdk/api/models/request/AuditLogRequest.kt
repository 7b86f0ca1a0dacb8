/*
 * Gson request body that names one audit log by its uuid and id, adding string subsets under
 * snake_case keys.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

/**
 * Both identifiers lack defaults and must be passed; the five subset lists start empty and stay
 * mutable for filling later.
 */
data class AuditLogRequest(
        @SerializedName("audit_log_uuid")
        var auditLogUuid: String,
        @SerializedName("audit_log_id")
        var auditLogId: String,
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
