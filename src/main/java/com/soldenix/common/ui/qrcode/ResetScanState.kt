/*
 * Callback that resumes scanning and then sets the fragment's locationAllowed flag to false.
 */
package com.soldenix.common.ui.qrcode

internal class ResetScanState(private val smartQrCodeFragment: SmartQRCodeFragment) : () -> Unit {
    override fun invoke() {
        smartQrCodeFragment.resumeScanning(true)
        smartQrCodeFragment.locationAllowed = false
    }
}
