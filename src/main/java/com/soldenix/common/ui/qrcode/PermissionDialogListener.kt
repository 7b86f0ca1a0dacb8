package com.soldenix.common.ui.qrcode

import app.ui.listeners.DialogClickListener
import app.permission.PermissionRequestImpl

// Opens the app settings when the dialog is confirmed
internal class PermissionDialogListener(private val smartQrCodeFragment: SmartQRCodeFragment) : DialogClickListener {
    /**
     * Needs the fragment attached, since requireActivity throws otherwise.
     */
    override fun clickOk() {
        PermissionRequestImpl.openAppSettings(smartQrCodeFragment.requireActivity())
    }

    /**
     * Cancelling leaves the dialog's outcome with the caller.
     */
    override fun clickCancel() {
        /* no-op */
    }
}
