/*
 * Routes an MFA intent to the fragment's matching handler. Approve goes to approveMfa and Decline
 * goes to launchFidoDecline. Both receive the audit log response.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class MfaDispatchAction(
    private val mfa: BasicDashboardIntent.Mfa,
    private val fragment: BasicDashboardFragment,
    private val response: AuditLogResponse
) : () -> Unit {
    override fun invoke() {
        when (mfa) {
            is BasicDashboardIntent.Mfa.Approve -> {
                fragment.approveMfa(mfa, response)
            }
            is BasicDashboardIntent.Mfa.Decline -> {
                fragment.launchFidoDecline(mfa, response)
            }
            else -> {
                //intentionally do nothing
            }
        }
    }
}
