/*
 * Logout counterpart of UnpairCommandHandler: casts the workstation intent to Logout, which throws
 * for other kinds, and dispatches a copy carrying the command request and the secure request.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class WorkstationCommandHandler(
    private val fragment: BasicDashboardFragment,
    private val item: BasicDashboardIntent.Workstation,
    private val request: WorkstationCommandRequest
) : (AccepttoSecureJwtRequest) -> Unit {
    override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
        fragment.viewModel.dispatch((item as BasicDashboardIntent.Workstation.Logout).copy(request = request, secureRequest = secureRequest))
    }
}
