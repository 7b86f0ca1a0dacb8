package com.soldenix.common.ui.qrcode

import account.ui.AccountBottomSheetDialogFragment
import app.account.pairing.AccountListProvider
import app.pairing.model.AccountProvider
import app.qrcode2.QrCodeHandler
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.BaseFragment
import secureauth.android.token.R

/**
 * Selects and executes the specified callback on accounts of the requested type.
 *
 * If there are no valid accounts, the result callback receives an error message.
 * If there is one valid account, the callback is executed with that account as a parameter.
 * If there are multiple valid accounts, an Account Chooser dialog is displayed.
 */
internal suspend fun SmartQRCodeFragment.selectAccountForQrCode(
    resultCallback: QrCodeHandler.ResultCallback,
    qrCodeType: QrCodeType,
    onAccountSelected: (ItsMeAccount) -> Unit,
    accountType: AccountProvider
) {
    // finish loading the saved accounts from Async function
    val validAccounts =
        AccountListProvider.loadAccounts(false).filter { it.accountType == accountType }

    // An empty list falls to the else branch and reports an error through resultCallback, and
    // onAccountSelected is not called.
    if (validAccounts.isNotEmpty()) {
        // Only 1 compatible accountType found, just use that one
        if (validAccounts.size == 1) {
            // With a single match the chooser is skipped and the account is passed straight to the
            // callback.
            onAccountSelected(validAccounts.first())
            return
        }
        // With two or more matches the choice is left to the bottom sheet, and onAccountSelected
        // runs later through AccountSelectionHandler.
        val accountChooser = AccountBottomSheetDialogFragment.create(
            switchAccount = false,
            accountType = accountType,
            onAccountSelected = AccountSelectionHandler(
                this,
                onAccountSelected
            )::onAccountSelected
        )
        // display account chooser dialog
        childFragmentManager.beginTransaction()
            .add(accountChooser, BaseFragment.TAG)
            .commit()
    } else {
        // Failed to find a compatible account
        resultCallback.onResult(
            false, qrCodeType,
            LocalizedStrings.string(R.string.qrlogin_error_no_valid_account),
            null
        )
    }
}
