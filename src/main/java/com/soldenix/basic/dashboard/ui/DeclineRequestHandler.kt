/*
 * Authentication callback for decline: puts the prepared request and the secure request into a
 * copy of the decline intent and dispatches it to the view model.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class DeclineRequestHandler(
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent.Mfa.Decline,
    private val req: MfaDeclineRequest
) : (AccepttoSecureJwtRequest) -> Unit {
    override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
        // A blockedSource value already set on the intent is kept by copy.
        fragment.viewModel.dispatch(
            intent.copy(
                request = req,
                secureRequest = secureRequest
            )
        )
    }
}
