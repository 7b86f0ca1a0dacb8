/*
 * Stores each incoming loading flag in the view model's autoRefresh field, then forwards it as a
 * NetworkState.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class LoadingFlagCollector(
    private val model: BasicDashboardViewModel,
    private val collector: FlowCollector<DashboardState.NetworkState>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        applyLoading(value)
    }

    private suspend fun applyLoading(value: Boolean) {
        // Updated first, so downstream code reading autoRefresh sees the new flag.
        model.autoRefresh = value
        collector.emit(DashboardState.NetworkState(value))
    }
}
