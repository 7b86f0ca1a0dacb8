/*
 * Routes QR processing results, by success and detected type, to fragment navigation or to error
 * display. A success leads to the dashboard, the TOTP screen, out-of-band pairing or a queued
 * workstation refresh. A failure shows an error.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.tools.qr.QrCodeType
import app.qrcode2.QrCodeHandler

internal class QrScanResultListener(private val fragment: SmartQRCodeFragment) : QrCodeHandler.ResultCallback {

    override fun onResult(success: Boolean, detectedQrCodeType: QrCodeType, message: String?, data: Any?) {
        // A result that arrives while the fragment is not added is dropped, with no UI work.
        if (!fragment.isAdded) {
            return
        }

        if (success) {
            when (detectedQrCodeType) {
                QrCodeType.AUTHENTICATE_PAIRING_ACCOUNT -> {
                    fragment.postReturnToDashboardOf()
                    return
                }
                QrCodeType.AUTHENTICATE_QR_LOGIN -> {
                    fragment.postReturnToDashboardOf()
                    return
                }
                QrCodeType.TOTP -> {
                    fragment.postReturnToTotpOf()
                    return
                }
                // A workstation success queues a RefreshAction instead of navigating.
                QrCodeType.WORKSTATION -> {
                    fragment.forwardRunPending(RefreshAction(fragment))
                    return
                }
                QrCodeType.QR_LOGIN -> {
                    fragment.postReturnToDashboardOf()
                    return
                }
                QrCodeType.PAIRING_ACCOUNT -> {
                    // Here data must be a non-null UserRegisterResponse, or the cast throws.
                    fragment.navigateToPairOobOf(data as UserRegisterResponse)
                    return
                }
                else -> return
            }
        }
        when (detectedQrCodeType) {
            // A failed authenticated QR login shows the error and posts a return to the dashboard
            // with 0L. Every other failure shows only a snackbar.
            QrCodeType.AUTHENTICATE_QR_LOGIN -> {
                fragment.showErrorOf(message)
                fragment.postReturnToDashboardOf(0L)
                return
            }
            else -> {
                fragment.showSnackbarErrorOf(message)
                return
            }
        }
    }
}
