/*
 * Callback that calls the fragment's resumeScanning with true to scan again.
 */
package com.soldenix.common.ui.qrcode

internal class EnableScanRetry(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        smartQrCodeFragment.resumeScanning(true)
    }
}
