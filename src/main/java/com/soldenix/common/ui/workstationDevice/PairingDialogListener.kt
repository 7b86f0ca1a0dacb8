package com.soldenix.common.ui.workstationDevice

import android.os.Parcelable
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.devices.VisibilityListener

/**
 * Listener for the unpair dialog: show() sends the unpair command for the item at
 * the given position, hide() restores the workstation's pinned flag and reloads
 * the workstations.
 */
class PairingDialogListener(
    private val fragment: WorkstationFragment,
    private val parcelable: Parcelable?,
    private val position: Int
) : VisibilityListener {
    override fun show() {
        fragment.sendWorkstationCommand(position, WorkstationCommand.UNPAIR)
    }

    override fun hide() {
        // The cast fails when the parcelable is null or not a WorkstationResponse.
        val response = parcelable as WorkstationResponse
        // The workstation's own pinned value is written back, undoing the flag set when the unpair
        // started.
        fragment.setWorkstationPinned(response, response.pinned)
        fragment.fetchWorkstations()
    }
}
