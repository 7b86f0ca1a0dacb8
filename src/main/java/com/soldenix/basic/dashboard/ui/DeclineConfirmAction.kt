/*
 * Dispatches a copy of the decline intent with blockedSource set to the received flag, keeping its
 * other fields.
 */
package com.soldenix.basic.dashboard.ui

import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

internal class DeclineConfirmAction(
    private val fragment: BasicDashboardFragment,
    private val intent: BasicDashboardIntent.Mfa.Decline
) : (Boolean) -> Unit {
    override fun invoke(blockedSource: Boolean) {
        fragment.viewModel.dispatch(intent.copy(blockedSource = blockedSource))
    }
}
