package com.soldenix.common.ui.transaction

import app.account.AuthMethod

/**
 * Dispatches by the audit log's push kind, defaulting to REGULAR when absent.
 */
class LoadPushKindAction(
    private val fragment: TransactionDetailFragment
) : () -> Unit {
    override fun invoke() {
        val pushKind = fragment.getAuditLogResponse()?.tfa?.pushKind ?: AuthMethod.REGULAR
        fragment.dispatchByType(pushKind)
    }
}
