/*
 * Sends a decline with the audit log's push kind, falling back to REGULAR when the log, its tfa or
 * the push kind is null.
 */
package com.soldenix.common.ui.transaction

import app.account.AuthMethod
import app.account.AuthMethod2

class LoadPushKindAction(
    private val fragment: TransactionDetailFragment
) : () -> Unit {
    override fun invoke() {
        val pushKind = fragment.auditLogResponse?.tfa?.pushKind ?: AuthMethod2.REGULAR
        fragment.sendDecline(pushKind)
    }
}
