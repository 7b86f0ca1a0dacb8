/*
 * Completion callback for the secure-login check. It forwards the QR text to the fragment with the
 * account, the listener and the account's secure-login setting.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount

internal class SecureLoginCheck(
    private val fragment: SmartQRCodeFragment,
    private val account: ItsMeAccount,
    private val qrContent: String,
    private val listener: QrScanResultListener,
) : () -> Unit {
    override fun invoke() {
        // The flag is false when userSettings or its secureLoginQrScan is null.
        fragment.forwardSendQrCodeWithSecure(
            isSecureLoginEnabled = account.userSettings?.secureLoginQrScan ?: false,
            qrContent = qrContent,
            callback = listener,
            account = account
        )
    }
}
