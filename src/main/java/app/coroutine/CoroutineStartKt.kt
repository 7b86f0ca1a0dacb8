/*
 * Starts coroutines through their dispatcher, so the first step runs as a dispatched, cancellable
 * resumption. Any throwable raised while creating or dispatching is reported to the completion and
 * then rethrown to the caller.
 */
package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Delivers the failure to the completion first and then rethrows it, so both the coroutine's owner
 * and the starting caller see the same throwable.
 */
private fun resumeWithException(completion: Continuation<*>, e: Throwable): Nothing {
    completion.resumeWith(Result.failure(e))
    throw e
}

/**
 * Resumes this continuation through its dispatcher; a failure is passed to [fatalCompletion] and rethrown.
 */
internal fun Continuation<Unit>.startCoroutineCancellableFatal(
    fatalCompletion: Continuation<*>
) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(fatalCompletion, e)
    }
}

internal fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) {
    try {
        // Creating the coroutine unintercepted and then calling intercepted wraps it in its
        // context's dispatcher, so the first resumption is dispatched rather than run inline.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}
