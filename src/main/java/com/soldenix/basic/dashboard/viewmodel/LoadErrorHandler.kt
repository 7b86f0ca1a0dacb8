/*
 * Logs a load failure, then emits a fresh Error state to the collector.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger

internal suspend fun loadErrorHandler(
    collector: FlowCollector<DashboardState>,
    throwable: Throwable,
) {
    Logger.error(throwable)
    collector.emit(DashboardState.Error())
}
