/*
 * Logs the throwable only; the dashboard state is left unchanged.
 */
package com.soldenix.basic.dashboard.viewmodel

import app.logging.Logger

internal fun logOnlyErrorHandler(throwable: Throwable) {
    Logger.error(throwable)
}
