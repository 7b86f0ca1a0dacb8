/*
 * Throttles an action. The action runs at once, then the job stays active for skipMs, and any
 * calls made during that time are ignored.
 */
package app.util.delay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DelayedAction {
    private var job: Job? = null

    fun launchAfterDelay(
        skipMs: Long = 3000,
        coroutineScope: CoroutineScope,
        destinationFunction: () -> Unit
    ) {
        if (job == null || job?.isActive == false) {
            job = coroutineScope.launch {
                destinationFunction()
                // The delay runs after the action only to keep the job active for the throttle
                // window.
                delay(skipMs)
            }
        }
    }

    companion object
}
