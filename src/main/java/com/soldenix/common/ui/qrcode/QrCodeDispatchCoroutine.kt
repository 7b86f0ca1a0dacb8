/*
 * Starts the fragment's account flow with the SECUREAUTH provider for one QR type. When an account
 * is ready, an AccountTypeHandler sends the QR text with that account, and the listener receives
 * the results.
 */
package com.soldenix.common.ui.qrcode

import com.soldenix.common.tools.qr.QrCodeType
import app.pairing.model.AccountProvider

internal class QrCodeDispatchCoroutine(
    private val fragment: SmartQRCodeFragment,
    private val type: QrCodeType,
    private val listener: QrScanResultListener,
    private val qrContent: String,
) {
    fun dispatch() {
        fragment.startAccountFlowOf(
            provider = AccountProvider.SECUREAUTH,
            type = type,
            callback = listener,
            onAccountReady = AccountTypeHandler(
                fragment = fragment,
                type = type,
                qrContent = qrContent,
                listener = listener
            )::onAccountForType
        )
    }
}
