/*
 * Schedules SolratoServerWorker to run every 15 minutes through WorkManager, with no conditions on
 * when it may run.
 */
package sync

import androidx.work.Constraints
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import us.bravora.solrato.jobs.worker.SolratoServerWorker

object SyncScheduler {

    private val workManager = WorkManager.getInstance()

    /**
     * An empty builder sets no requirements such as network or charging.
     */
    private val constraints = Constraints.Builder().build()

    fun enqueuePeriodicWork() {
        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
        val workRequest = PeriodicWorkRequest.Builder(
            SolratoServerWorker::class.java, 15, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .build()

        workManager.enqueue(workRequest)
    }

}
