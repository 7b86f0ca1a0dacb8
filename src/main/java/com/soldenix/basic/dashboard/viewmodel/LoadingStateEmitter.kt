/*
 * Signals loading start: a Loaded state is kept and re-emitted with auto-refresh on, otherwise a
 * fresh Loading state is emitted.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun loadingStateEmitter(
    model: BasicDashboardViewModel,
    collector: FlowCollector<DashboardState>,
) {
    model.mutableState.value.let { state ->
        if (state is DashboardState.Loaded)
            collector.emit(state.copy(isAutoRefresh = true))
        else
            collector.emit(DashboardState.Loading())
    }
}
