/*
 * Callback that only sets the fragment's useLocation flag to false.
 */
package com.soldenix.common.ui.qrcode

internal class HideProgress(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        smartQrCodeFragment.useLocation = false
    }
}
