package us.bravora.solrato.jobs.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.behavior.BehaviorManager
import app.logging.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Periodic upload of the collected behavioural data (behavior_data) for the accounts that track.
 * The first reported result counts; a failed or timed-out upload is retried by WorkManager.
 */
class SolratoServerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // doWork runs on a background thread, so it may block; the latch waits for the callback.
        val done = CountDownLatch(1)
        val uploaded = AtomicBoolean(false)
        BehaviorManager.sendBehavioralData(applicationContext, object : BehaviorManager.BehaviorCallback {
            override fun onStarted() {
                Logger.log("SolratoServerWorker: upload started")
            }

            override fun onResult(success: Boolean) {
                // Only the first result counts; later calls leave uploaded as it is.
                if (done.count > 0L) {
                    uploaded.set(success)
                    done.countDown()
                }
            }
        })
        // After 120 s without a result, uploaded stays false.
        done.await(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        // Failure and timeout both ask for a retry, never a final failure.
        return if (uploaded.get()) Result.success() else Result.retry()
    }

    companion object {
        private const val UPLOAD_TIMEOUT_SECONDS = 120L
    }
}
