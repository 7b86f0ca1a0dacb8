/*
 * Handles an account once it has loaded in the workstation flow. It stores the account on the
 * fragment, then asks the fragment to choose that account's organization.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount

internal class AccountHandler(
    private val fragment: SmartQRCodeFragment,
    private val qrContent: String,
    private val listener: QrScanResultListener,
) {
    fun onAccountLoaded(account: ItsMeAccount) {
        fragment.account = account
        // The OrganizationHandler gets the same account, QR text and listener, so the chain
        // continues with them.
        fragment.selectOrganizationOf(
            account,
            OrganizationHandler(
                fragment = fragment,
                qrContent = qrContent,
                listener = listener,
                account = account
            )::onOrganizationLoaded
        )
    }
}
