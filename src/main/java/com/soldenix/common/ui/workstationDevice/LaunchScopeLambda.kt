package com.soldenix.common.ui.workstationDevice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine block that starts the fragment's connectivity observer in a child coroutine
 * of the given scope.
 */
internal class LaunchScopeLambda(
    private val fragment: WorkstationFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The observer runs in its own child coroutine, so invoke returns without waiting for it
        // to finish.
        scope.launch { fragment.ConnectivityObserver(fragment) }
    }
}
