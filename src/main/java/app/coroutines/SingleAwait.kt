package app.coroutines

import disposables.Subscription
import io.reactivex.a0_2
import io.reactivex.y_2
import kotlinx.coroutines.p_2
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the single reports; success resumes with the value, and an error is thrown from
 * this call.
 */
suspend fun <T : Any> a0_2<T>.awaitSingle(): T = suspendCancellableCoroutine { cont ->
    b(object : y_2<T> {
        override fun onError(e: Throwable) {
            cont.resumeWith(Result.failure(e))
        }

        // Cancelling the waiting coroutine disposes this subscription.
        override fun onSubscribe(d: Subscription) {
            cont.disposeOnCancel(d)
        }

        override fun onSuccess(t: T) {
            cont.resumeWith(Result.success(t))
        }
    })
}

// Disposes the subscription when the continuation is cancelled.
fun p_2<*>.disposeOnCancel(d: Subscription) =
    m { d.dispose() }
