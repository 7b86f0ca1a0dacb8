/*
 * Stores a secured account on the fragment and starts the fragment's secure-login check. The
 * completion callback is a SecureLoginCheck built from that account, the scanned QR text and the
 * listener, so the QR is forwarded only after the check completes.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount

internal class AccountSecureLoginHandler(
    private val fragment: SmartQRCodeFragment,
    private val qrContent: String,
    private val listener: QrScanResultListener,
) {
    fun onAccountSecure(account: ItsMeAccount) {
        fragment.account = account
        fragment.checkSecureLogin(
            onCompleted = SecureLoginCheck(
                fragment = fragment,
                account = account,
                qrContent = qrContent,
                listener = listener
            )
        )
    }
}
