/*
 * Runs the last step of the typed QR flow. Once an account is ready, it forwards the account with
 * the stored QR type and QR text to the fragment for sending, and the listener gets the result.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.tools.qr.QrCodeType

internal class AccountTypeHandler(
    private val fragment: SmartQRCodeFragment,
    private val type: QrCodeType,
    private val qrContent: String,
    private val listener: QrScanResultListener,
) {
    fun onAccountForType(account: ItsMeAccount) {
        fragment.forwardSendQrCode(
            itsMeAccount = account,
            type = type,
            qrContent = qrContent,
            resultCallback = listener
        )
    }
}
