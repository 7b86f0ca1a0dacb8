/*
 * Logs a user-settings failure and emits a new Error state to the collector.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger

internal suspend fun settingsErrorHandler(
    collector: FlowCollector<DashboardState>,
    throwable: Throwable,
) {
    Logger.error(throwable)
    collector.emit(DashboardState.Error())
}
