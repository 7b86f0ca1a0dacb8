/*
 * Handles the server reply to an approve request: it stops the progress bar, decrements
 * CallCounter, reloads the details whatever the outcome, updates the buttons by result and logs an
 * MFA analytics event.
 */
package com.soldenix.common.ui.transaction

import android.os.Bundle

import app.account.DataResult
import app.utils.Analytics
import app.idle.CallCounter

import com.bravora.android.sdk.api.models.response.BaseResponse

class ApproveResultHandler(
    private val fragment: TransactionDetailFragment
) : (DataResult<BaseResponse>) -> Unit {
    override fun invoke(result: DataResult<BaseResponse>) {
        fragment.showProgressBar(false)
        CallCounter.decrement()
        // Without an audit log, empty identifiers are passed, and the reload still runs on both
        // success and failure.
        val logUuid = fragment.auditLogResponse?.logUuid ?: ""
        val logId = fragment.auditLogResponse?.logId ?: ""
        fragment.loadTransactionDetails(
            logUuid,
            logId,
            ReloadDetailsAction(fragment)
        )
        if (result.success) {
            fragment.hideSymbolButtons()
        } else {
            fragment.setButtonsEnabled(true)
            result.data.message?.let { fragment.showCustomMessage(it) }
        }
        val bundle = Bundle()
        // Gives an MFA_TYPE of "APPROVED successful" or "APPROVED failed", while DESCRIPTION may
        // be null.
        val status = if (result.success) "successful" else "failed"
        bundle.putString("MFA_TYPE", "APPROVED $status")
        bundle.putString("DESCRIPTION", result.data.message)
        Analytics.logEvent("MFA", bundle)
    }
}
