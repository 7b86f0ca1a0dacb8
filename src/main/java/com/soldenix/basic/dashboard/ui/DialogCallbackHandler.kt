/*
 * Dialog listener whose OK button opens the app's system settings page and whose cancel button
 * does nothing.
 */
package com.soldenix.basic.dashboard.ui

import app.permission.PermissionRequestImpl
import app.ui.listeners.DialogClickListener

class DialogCallbackHandler(
    private val fragment: BasicDashboardFragment
) : DialogClickListener {
    override fun clickCancel() {
        //intentionally do nothing
    }

    override fun clickOk() {
        // requireActivity throws if the fragment is not attached.
        PermissionRequestImpl.openAppSettings(fragment.requireActivity())
    }
}
