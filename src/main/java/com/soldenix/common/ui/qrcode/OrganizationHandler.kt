/*
 * Takes the organization chosen for the account and has the fragment's QR manager parse the
 * scanned workstation QR against that organization's id. Parse results go to the listener. A built
 * pair request goes on to a PairingResultHandler, which keeps the same account and listener.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse

internal class OrganizationHandler(
    private val fragment: SmartQRCodeFragment,
    private val qrContent: String,
    private val listener: QrScanResultListener,
    private val account: ItsMeAccount,
) {
    fun onOrganizationLoaded(organization: UserOrganizationResponse) {
        fragment.qrCodeManager.parseWorkstationQr(
            organizationId = organization.id,
            qrCodeValue = qrContent,
            onQrCodeResult = listener,
            onWorkstationPairRequestBuilt = PairingResultHandler(
                fragment = fragment,
                account = account,
                listener = listener
            )::onWorkstationPaired
        )
    }
}
