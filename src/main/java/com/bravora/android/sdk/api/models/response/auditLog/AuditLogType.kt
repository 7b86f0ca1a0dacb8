/*
 * Maps audit log type names to enum constants; from() compares case-insensitively, so
 * "riskevallog" finds RISK_EVAL_LOG, and a null or unknown value returns null.
 */
package com.bravora.android.sdk.api.models.response.auditLog

enum class AuditLogType(val typeName: String) {
    TFA("tfalog"),
    WORKSTATION("workstationlog"),
    CONTINUOUS_AUTHENTICATION("continuousauthenticationlog"),
    RISK_EVAL_LOG("RiskEvalLog"),
    SA("salog"),
    SA_MSG("samsglog");

    companion object {
        fun from(value: String?): AuditLogType? {
            return values().find {
                it.typeName.lowercase() == value?.lowercase()
            }
        }
    }
}
