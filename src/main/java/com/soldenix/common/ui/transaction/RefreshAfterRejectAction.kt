/*
 * Rebinds the transaction; RejectResultHandler passes it as the reload's completion callback.
 */
package com.soldenix.common.ui.transaction

class RefreshAfterRejectAction(private val fragment: TransactionDetailFragment) : () -> Unit {
    override fun invoke() = fragment.bindTransaction()
}
