/*
 * Callback that runs the fragment's workstation handling. The listener queues it after a
 * workstation success.
 */
package com.soldenix.common.ui.qrcode

internal class RefreshAction(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        smartQrCodeFragment.handleWorkstationOf()
    }
}
