/*
 * Waits 500 ms, then dispatches UnlockTotps straight to the view model, bypassing handleIntent's
 * checkSecureStorage branch.
 */
package com.soldenix.basic.dashboard.ui

import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import kotlinx.coroutines.delay

internal suspend fun unlockTotpsCoroutine(fragment: BasicDashboardFragment) {
    delay(500)
    fragment.viewModel.dispatch(BasicDashboardIntent.UnlockTotps)
}
