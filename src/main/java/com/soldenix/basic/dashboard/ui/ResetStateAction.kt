/*
 * Turns off location use on the fragment.
 */
package com.soldenix.basic.dashboard.ui

internal class ResetStateAction(
    private val fragment: BasicDashboardFragment
) : () -> Unit {
    override fun invoke() {
        fragment.setUseLocation(false)
    }
}
