/*
 * Wraps a workstation command so it can be passed wherever a (AccepttoSecureJwtRequest) -> Unit
 * callback is expected. When invoked, it dispatches the stored intent to the fragment's view model
 * with the command and the signed request filled in.
 */
package com.soldenix.basic.dashboard.ui

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

class WorkstationCommandLambda(
    private val fragment: BasicDashboardFragment,
    private val workstation: BasicDashboardIntent.Workstation,
    private val request: WorkstationCommandRequest
) : (AccepttoSecureJwtRequest) -> Unit {

    override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
        // The stored intent must be a Lock, because any other Workstation subtype makes the cast
        // throw.
        fragment.viewModel.dispatch(
            (workstation as BasicDashboardIntent.Workstation.Lock)
                .copy(request = request, secureRequest = secureRequest)
        )
    }
}
