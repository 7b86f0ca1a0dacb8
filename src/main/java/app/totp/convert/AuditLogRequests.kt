/*
 * Builds audit-log request objects that all ask for the same field subsets, and checks whether an
 * audit-log response is usable. The nested lists name the fields requested at top level and within
 * the tfa, meta data, workstation and workstation event parts. The shared default list request and
 * each single-log request reuse those same list instances. withAppId changes and returns the one
 * shared default request, so an application id set once stays on it for later callers.
 */
package app.totp.convert

import com.bravora.android.sdk.api.models.request.AuditLogRequest
import com.bravora.android.sdk.api.models.request.AuditLogsRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse

object AuditLogRequests {
    object AuditLogSubsets {
        val subset = mutableListOf("id", "uuid", "tfa", "time", "event", "application",
                "log_type", "description", "workstation", "workstation_event", "location",
                "application_type", "exp")

        val tfaSubset = mutableListOf("status", "channel", "application_name", "application_type",
                "channel", "created_at", "location", "message", "meta_data",
                "symbol_push_choices", "push_kind", "notification_type", "expires_at",
                "out_of_band_method_name", "status", "auth_options")

        val metaDataSubset = mutableListOf("type", "post_auth_url", "amount")

        val workstationSubset = mutableListOf("unique_workstation_id", "domain_name", "date",
                "unique_user_id", "session_state", "username", "name", "os")

        val workstationEventSubset = mutableListOf("offline", "event", "event_date")
    }

    /**
     * Built once, when the object is first initialized; every call to withAppId hands back this
     * same instance.
     */
    val defaultRequest = with(AuditLogsRequest()){
        subset = AuditLogSubsets.subset
        tfaSubset = AuditLogSubsets.tfaSubset
        metaDataSubset = AuditLogSubsets.metaDataSubset
        workstationSubset = AuditLogSubsets.workstationSubset
        workstationEventSubset = AuditLogSubsets.workstationEventSubset
        this
    }

    fun createAuditLogRequest(auditLogUuid: String, auditLogId: String) =
            AuditLogRequest(auditLogUuid, auditLogId).apply {
                subset = AuditLogSubsets.subset
                tfaSubset = AuditLogSubsets.tfaSubset
                metaDataSubset = AuditLogSubsets.metaDataSubset
                workstationSubset = AuditLogSubsets.workstationSubset
                workstationEventSubset = AuditLogSubsets.workstationEventSubset
            }

    var appId: String? = null

    /**
     * A null appId, whether passed in or stored, leaves the request's current applicationId
     * unchanged, including one set by an earlier call.
     */
    fun withAppId(appId: String? = this.appId) =
            defaultRequest.apply { appId?.also { applicationId = it } }

    fun isValidAuditLog(auditLogResponse: AuditLogResponse): Boolean {
        val logUuid = auditLogResponse.logUuid
        val logId = auditLogResponse.logId
        val workstation = auditLogResponse.sa
        val tfa = auditLogResponse.tfa

        // && binds tighter than ||. A response is valid when it has workstation data and a
        // non-blank uuid, or when it has tfa data, a non-blank uuid or id, and an expiry. For
        // example, with tfa present, a blank uuid, id "5" and a null logExpiresAt, the result is
        // false.
        return (((workstation != null) && logUuid.isNotBlank())
                || (tfa != null) && (logUuid.isNotBlank() || logId.isNotBlank())
                && (tfa.logExpiresAt != null)
                )
    }
}
