/*
 * Authentication callback for approval: puts the prepared request and the secure request produced
 * by authentication into a copy of the approve intent and dispatches it.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class ApproveRequestHandler(
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent.Mfa.Approve,
    private val req: MfaApproveRequest
) : (AccepttoSecureJwtRequest) -> Unit {
    override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
        // copy keeps the intent's other fields, such as its index, unchanged.
        fragment.viewModel.dispatch(
            intent.copy(
                request = req,
                secureRequest = secureRequest
            )
        )
    }
}
