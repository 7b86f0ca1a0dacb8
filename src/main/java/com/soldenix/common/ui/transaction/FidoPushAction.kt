/*
 * Sends a decline on the fragment with AuthMethod2.FIDO, whatever the audit log says.
 */
package com.soldenix.common.ui.transaction

import app.account.AuthMethod
import app.account.AuthMethod2

class FidoPushAction(private val fragment: TransactionDetailFragment) : () -> Unit {
    override fun invoke() = fragment.sendDecline(AuthMethod2.FIDO)
}
