/*
 * Finds the saved account whose pairingUId matches the fragment's current account and asks
 * SdkFacade to unpair it when found; onDone runs either way.
 */
package com.soldenix.common.ui.qrcode

import app.account.SdkFacade
import app.account.pairing.AccountListProvider
import com.bravora.android.sdk.api.account.ItsMeAccount

internal suspend fun SmartQRCodeFragment.unpairCurrentAccount(onDone: () -> Unit) {
    val oldAccount: ItsMeAccount? =
        AccountListProvider.loadAccounts(true).find {
            it.pairingUId == account?.pairingUId
        }

    if (oldAccount != null) {
        SdkFacade.unpairAccount(oldAccount.pairingUId)
        onDone()
    } else {
        onDone()
    }
}
