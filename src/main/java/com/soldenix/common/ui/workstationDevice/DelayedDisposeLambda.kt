package com.soldenix.common.ui.workstationDevice

import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.LockStatus

/**
 * Runs after the command delay: sets the workstation state, refreshes its row and
 * disposes every pending subscription held by the fragment.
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

        // This disposes every subscription the fragment holds, not only the one that fired.
        for (disposable in fragment.disposables) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
}
