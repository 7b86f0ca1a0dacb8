package com.soldenix.basic.dashboard.viewmodel

import logging.ErrorLogger

/**
 * Logs only; the dashboard state stays unchanged.
 */
internal fun logOnlyErrorHandler(throwable: Throwable) {
    ErrorLogger.log(throwable)
}
