/*
 * Routes each DashboardState that a flow emits to the matching render call on the dashboard
 * fragment. Empty does nothing, and Error only hides the refresh indicator.
 */
package com.soldenix.basic.dashboard.ui

import com.soldenix.basic.dashboard.viewmodel.DashboardState
import kotlinx.coroutines.flow.FlowCollector

class DashboardStateCollector(private val fragment: BasicDashboardFragment) : FlowCollector<DashboardState> {

    /**
     * The collector keeps no state, so each emission is handled on its own.
     */
    override suspend fun emit(state: DashboardState) {
        when (state) {
            is DashboardState.Empty -> {}
            is DashboardState.Error -> {
                fragment.hideRefreshing()
            }
            is DashboardState.Loaded -> fragment.renderLoaded(state)
            is DashboardState.Loading -> fragment.renderLoading(state)
            is DashboardState.UserSettingLoaded -> fragment.renderRefreshed(state)
            is DashboardState.NetworkState -> fragment.renderNetworkState(state)
            is DashboardState.TotpsUnlocked -> fragment.renderError(state)
        }
    }
}
