package app.futures

import androidx.work.impl.utils.futures.SettableFuture
import concurrent.ListeningFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/**
 * Wraps a kotlin coroutine job as a listenable future
 */
class JobFutureAdapter<R>(private val job: Job, private val future: SettableFuture<R> = SettableFuture.create()) : ListeningFuture<R> by future {

    init {
        // Normal completion requires setResult to have run first, otherwise require throws.
        job.invokeOnCompletion { err ->
            if (err == null) require(future.isDone)
            // on failure, cancel the future or fail it with the cause
            else when (err) {
                is CancellationException -> future.cancel(true)
                else -> {
                    // The underlying cause is unwrapped when present, so the future fails with the
                    // original error.
                    future.setException(err.cause ?: err)
                }
            }
        }
    }

    public fun setResult(result: R) {
        future.set(result)
    }
}
