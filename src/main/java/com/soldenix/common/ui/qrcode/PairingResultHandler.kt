/*
 * Receives a built workstation pair request with its parsed QR code and starts fragment
 * authentication for the account. A PairingSecureJwtHandler holding the request, code, account and
 * listener is passed as the follow-up. Confirming the pair therefore happens only through that
 * callback, after authentication.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.WorkstationQrCode
import com.bravora.android.sdk.api.models.request.WorkstationPairRequest
import com.soldenix.common.ui.fingerprint.authenticateFromFragment

internal class PairingResultHandler(
    private val fragment: SmartQRCodeFragment,
    private val account: ItsMeAccount,
    private val listener: QrScanResultListener,
) {
    fun onWorkstationPaired(
        request: WorkstationPairRequest,
        code: WorkstationQrCode
    ) {
        // Every call passes the same ItsMeError, built from a fixed code, as the first argument.
        fragment.authenticateFromFragment(
            ItsMeError("-0071"),
            account,
            request,
            PairingSecureJwtHandler(
                fragment = fragment,
                request = request,
                account = account,
                listener = listener,
                code = code
            )
        )
    }
}
