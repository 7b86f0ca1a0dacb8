/*
 * Handles the server reply to a reject request. It stops the progress bar and decrements
 * CallCounter. On success it reloads the details and hides the symbol buttons; on failure it
 * re-enables the buttons and shows any server message. In both cases it logs an MFA analytics
 * event.
 */
package com.soldenix.common.ui.transaction

import android.os.Bundle

import app.account.DataResult
import app.utils.Analytics
import app.idle.CallCounter

import com.bravora.android.sdk.api.models.response.BaseResponse

class RejectResultHandler(
    private val fragment: TransactionDetailFragment
) : (DataResult<BaseResponse>) -> Unit {
    override fun invoke(result: DataResult<BaseResponse>) {
        fragment.showProgressBar(false)
        CallCounter.decrement()
        // Unlike approval, a failed reject keeps the shown details as they are and does not reload
        // them.
        if (result.success) {
            val logUuid = fragment.auditLogResponse?.logUuid ?: ""
            val logId = fragment.auditLogResponse?.logId ?: ""
            fragment.loadTransactionDetails(
                logUuid,
                logId,
                RefreshAfterRejectAction(fragment)
            )
            fragment.hideSymbolButtons()
        } else {
            fragment.setButtonsEnabled(true)
            result.data.message?.let { fragment.showCustomMessage(it) }
        }
        val bundle = Bundle()
        // Gives an MFA_TYPE of "REJECTED successful" or "REJECTED failed", while DESCRIPTION may
        // be null.
        val status = if (result.success) "successful" else "failed"
        bundle.putString("MFA_TYPE", "REJECTED $status")
        bundle.putString("DESCRIPTION", result.data.message)
        Analytics.logEvent("MFA", bundle)
    }
}
