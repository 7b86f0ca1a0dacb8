/*
 * Clears the view model's inFlight flag, but only when flag is true.
 */
package com.soldenix.basic.dashboard.ui

internal class FlagResetAction(
    private val flag: Boolean,
    private val fragment: BasicDashboardFragment
) : () -> Unit {
    override fun invoke() {
        if (flag) {
            fragment.viewModel.inFlight.set(false)
        }
    }
}
