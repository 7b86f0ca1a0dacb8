/*
 * Suspends until an RxJava SingleSource succeeds or fails, returning the value or throwing the
 * error; cancelling the coroutine disposes the subscription.
 */
package app.coroutines

import io.reactivex.disposables.Disposable
import io.reactivex.SingleSource
import io.reactivex.SingleObserver
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T : Any> SingleSource<T>.awaitSingle(): T = suspendCancellableCoroutine { cont ->
    subscribe(object : SingleObserver<T> {
        override fun onError(e: Throwable) {
            cont.resumeWith(Result.failure(e))
        }

        override fun onSubscribe(d: Disposable) {
            // Registered as soon as the subscription exists, so a cancellation before onSuccess or
            // onError stops the upstream work.
            cont.disposeOnCancel(d)
        }

        override fun onSuccess(t: T) {
            cont.resumeWith(Result.success(t))
        }
    })
}

// Disposes the subscription when the continuation is cancelled.
fun CancellableContinuation<*>.disposeOnCancel(d: Disposable) =
    invokeOnCancellation { d.dispose() }
