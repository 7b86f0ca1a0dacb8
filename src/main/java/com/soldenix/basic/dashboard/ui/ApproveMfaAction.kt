/*
 * Builds an MFA approve request from an audit log entry and the fragment's auth info, then starts
 * fragment authentication, handing the result to ApproveRequestHandler, which dispatches the
 * approve intent.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import app.account.AuthMethod2

internal class ApproveMfaAction(
    private val response: AuditLogResponse,
    private val authMethod: AuthMethod2,
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent.Mfa.Approve
) : () -> Unit {
    override fun invoke() {
        // The request is built before authentication because the same object goes both to
        // authentication as preRequestContent and to the handler that later dispatches it.
        val req = MfaApproveRequest(
            response.logUuid,
            response.logId,
            authMethod,
            authInfo = fragment.createAuthInfo()
        )
        fragment.authenticateFromFragment(ItsMeError("-0023"), preRequestContent = req, onAuthenticated = ApproveRequestHandler(fragment, intent, req))
    }
}
