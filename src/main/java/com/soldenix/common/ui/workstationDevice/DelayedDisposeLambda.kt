package com.soldenix.common.ui.workstationDevice

import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.LockStatus

/**
 * Runs after the command delay: sets the workstation state, refreshes its row and
 * drops the finished subscriptions held by the fragment.
 */
internal class DelayedDisposeLambda(
    private val response: WorkstationResponse,
    private val state: LockStatus,
    private val fragment: WorkstationFragment,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(p1: String) {
        response.state = state
        fragment.adapter.notifyItemChanged(position)

        // Other workstations' delays still pending are kept, so their rows are refreshed too.
        fragment.disposables.removeAll { it.isDisposed }
    }
}
