/*
 * Passes a throwable to the shared logger without emitting any state.
 */
package com.soldenix.basic.dashboard.viewmodel

import app.logging.Logger

internal fun errorLogHandler(throwable: Throwable) {
    Logger.error(throwable)
}
