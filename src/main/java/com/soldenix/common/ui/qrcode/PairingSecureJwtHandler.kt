/*
 * Runs the last step of workstation pairing. When authentication yields a secure JWT request, it
 * wraps that request together with the earlier pair request in a SecureResult. It then passes
 * this, with the account, listener and parsed code, to the QR manager to confirm the pair.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.WorkstationQrCode
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import app.payload.SecureResult

internal class PairingSecureJwtHandler(
    private val fragment: SmartQRCodeFragment,
    private val request: WorkstationPairRequest,
    private val account: ItsMeAccount,
    private val listener: QrScanResultListener,
    private val code: WorkstationQrCode,
) : (AccepttoSecureJwtRequest) -> Unit {
    override fun invoke(jwtRequest: AccepttoSecureJwtRequest) {
        fragment.qrCodeManager.confirmWorkstationPair(
            SecureResult(request, jwtRequest),
            account,
            listener,
            code
        )
    }
}
