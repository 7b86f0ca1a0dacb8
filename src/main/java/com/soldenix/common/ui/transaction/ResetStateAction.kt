/*
 * Resets the fragment's location state by calling useLocation(false).
 */
package com.soldenix.common.ui.transaction

class ResetStateAction(private val fragment: TransactionDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.useLocation(false)
    }
}
