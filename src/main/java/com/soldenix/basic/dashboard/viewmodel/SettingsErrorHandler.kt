package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import logging.ErrorLogger

/**
 * Logs the settings failure and switches the dashboard to a generic error state.
 */
internal suspend fun settingsErrorHandler(
    collector: FlowCollector<DashboardState>,
    throwable: Throwable,
) {
    ErrorLogger.log(throwable)
    collector.emit(DashboardState.Error())
}
