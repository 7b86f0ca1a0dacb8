/*
 * Acts on the result of an account picker: a non-null account goes to the supplied callback, and
 * null stops the flow.
 */
package com.soldenix.common.ui.qrcode

import com.bravora.android.sdk.api.account.ItsMeAccount
import app.logging.Logger

internal class AccountSelectionHandler(
    private val fragment: SmartQRCodeFragment,
    private val callback: (ItsMeAccount) -> Unit,
) {
    fun onAccountSelected(account: ItsMeAccount?) {
        // Null means the dialog was dismissed, so scanning resumes, the progress bar hides and an
        // error is logged.
        if (account == null) {
            fragment.resumeScanning(true)
            fragment.showProgressBar(false)
            Logger.e("Account wasn't selected. Dialog dismissed and flow stopped")
            return
        }
        callback(account)
    }
}
