/*
 * On OK, opens the app's settings page for the host activity; requireActivity throws if the
 * fragment is detached.
 */
package com.soldenix.common.ui.transaction

import app.permission.PermissionRequestImpl
import app.ui.listeners.DialogClickListener

class SettingsDialogListener(
    private val fragment: TransactionDetailFragment
) : DialogClickListener {
    override fun clickOk() {
        val activity = fragment.requireActivity()
        PermissionRequestImpl.openAppSettings(activity)
    }

    override fun clickCancel() = Unit
}
