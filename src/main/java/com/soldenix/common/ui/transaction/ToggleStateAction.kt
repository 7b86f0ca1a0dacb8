/*
 * When enabled is true, it only hides the progress bar; otherwise it re-enables both the symbol
 * buttons and the regular buttons.
 */
package com.soldenix.common.ui.transaction

class ToggleStateAction(
    private val enabled: Boolean,
    private val fragment: TransactionDetailFragment
) : () -> Unit {
    override fun invoke() {
        if (enabled) fragment.showProgressBar(false)
        else {
            fragment.setSymbolButtonsEnabled(true)
            fragment.setButtonsEnabled(true)
        }
    }
}
