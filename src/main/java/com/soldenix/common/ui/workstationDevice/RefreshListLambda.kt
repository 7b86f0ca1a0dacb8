package com.soldenix.common.ui.workstationDevice

/**
 * Disallows refreshing, passes the passcode gate state to the adapter and
 * redraws the whole list.
 */
internal class RefreshListLambda(
    private val fragment: WorkstationFragment
) : () -> Unit {
    override fun invoke() {
        // Refreshing is disallowed before the list is redrawn.
        fragment.refreshAllowed = false
        fragment.adapter.lockEnabled = fragment.isPasscodeGateOpen()
        fragment.adapter.notifyDataSetChanged()
    }
}
