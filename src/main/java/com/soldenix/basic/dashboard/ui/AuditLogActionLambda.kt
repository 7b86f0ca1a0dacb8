/*
 * Deferred action run after the location check for a declined MFA item, choosing decline or
 * general MFA handling by audit log type.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class AuditLogActionLambda(
    private val logType: AuditLogType?,
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent,
    private val item: BasicDashboardItem.Mfa
) : () -> Unit {
    override fun invoke() {
        // Only SA takes the decline path; a null or any other type falls through to handleMfa.
        if (logType == AuditLogType.SA) {
            // The intent is typed broadly, so this cast throws unless it is a Decline;
            // handleIntent passes a Decline here.
            fragment.declineMfa(intent as BasicDashboardIntent.Mfa.Decline, item.auditLog)
        } else {
            fragment.handleMfa(intent as BasicDashboardIntent.Mfa, item.auditLog)
        }
    }
}
