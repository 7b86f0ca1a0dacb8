/*
 * Runs a callback after a fixed half-second pause.
 */
package com.soldenix.basic.dashboard.ui

import kotlinx.coroutines.delay

internal suspend fun DelayedCallback(callback: () -> Unit) {
    // Cancelling the coroutine during this delay means the callback never runs.
    delay(500L)
    callback()
}
