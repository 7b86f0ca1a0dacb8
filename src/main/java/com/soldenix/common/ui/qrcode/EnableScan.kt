/*
 * Callback that tells the fragment to resume scanning, passing true.
 */
package com.soldenix.common.ui.qrcode

internal class EnableScan(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        smartQrCodeFragment.resumeScanning(true)
    }
}
