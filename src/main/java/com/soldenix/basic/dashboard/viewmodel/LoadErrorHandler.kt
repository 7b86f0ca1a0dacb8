package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import logging.ErrorLogger

/**
 * Logs the failure, then replaces the dashboard with a generic error state.
 */
internal suspend fun loadErrorHandler(
    collector: FlowCollector<DashboardState>,
    throwable: Throwable,
) {
    ErrorLogger.log(throwable)
    collector.emit(DashboardState.Error())
}
