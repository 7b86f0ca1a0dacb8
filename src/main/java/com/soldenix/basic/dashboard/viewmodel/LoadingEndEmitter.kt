/*
 * Re-emits the view model's current state when loading ends, clearing the auto-refresh flag if
 * that state is Loaded.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun loadingEndEmitter(
    model: BasicDashboardViewModel,
    collector: FlowCollector<DashboardState>,
) {
    if (model.mutableState.value is DashboardState.Loaded)
        collector.emit((model.mutableState.value as DashboardState.Loaded).copy(isAutoRefresh = false))
    else
        collector.emit(model.mutableState.value)
}
