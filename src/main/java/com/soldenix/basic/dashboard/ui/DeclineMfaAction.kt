/*
 * Decline counterpart of ApproveMfaAction: builds an MFA decline request from the audit log entry
 * and the fragment's auth info, then authenticates and routes the secure request to
 * DeclineRequestHandler.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import app.account.AuthMethod2

internal class DeclineMfaAction(
    private val response: AuditLogResponse,
    private val authMethod: AuthMethod2,
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent.Mfa.Decline
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional here, so their order must match MfaDeclineRequest's
        // constructor.
        val req = MfaDeclineRequest(
            response.logUuid,
            response.logId,
            authMethod,
            fragment.createAuthInfo()
        )
        // The same request object goes to authentication as preRequestContent and to the handler.
        fragment.authenticateFromFragment(ItsMeError("-0024"), preRequestContent = req, onAuthenticated = DeclineRequestHandler(fragment, intent, req))
    }
}
