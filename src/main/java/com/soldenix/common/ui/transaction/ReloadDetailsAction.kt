/*
 * Rebinds the transaction; ApproveResultHandler passes it as the reload's completion callback.
 */
package com.soldenix.common.ui.transaction

class ReloadDetailsAction(private val fragment: TransactionDetailFragment) : () -> Unit {
    override fun invoke() = fragment.bindTransaction()
}
