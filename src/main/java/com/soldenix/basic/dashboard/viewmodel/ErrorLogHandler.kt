package com.soldenix.basic.dashboard.viewmodel

import logging.ErrorLogger

/**
 * Logs the error without emitting any state.
 */
internal fun errorLogHandler(throwable: Throwable) {
    ErrorLogger.log(throwable)
}
