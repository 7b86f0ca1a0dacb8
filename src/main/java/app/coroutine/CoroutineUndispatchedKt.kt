package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts this coroutine in the current thread with the thread context of [completion] installed.
 */
fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // Wrapped by the debug probes when they are installed; every resume below must go to the
    // wrapped completion.
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The thread-context elements of completion stay installed for the synchronous part of the
        // block and are restored in the finally, even if the start throws.
        val value = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(probedCompletion)
        } finally {
            restoreThreadContext(context, value)
        }
    } catch (e: Throwable) {
        // Returning here keeps completion from being resumed twice; a throw before the first
        // suspension becomes a failed result.
        probedCompletion.resumeWithException(e)
        return
    }
    // On COROUTINE_SUSPENDED the coroutine resumes completion itself when it finishes.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probedCompletion.resume(result as T)
    }
}

/**
 * Starts this coroutine with the specified [receiver] in the current thread
 * with the thread context of [completion] installed.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(
    receiver: R, completion: Continuation<T>
) {
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val value = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
        } finally {
            restoreThreadContext(context, value)
        }
    } catch (e: Throwable) {
        probedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probedCompletion.resume(result as T)
    }
}

/**
 * Starts this coroutine in the current thread without touching the thread context.
 */
internal fun <T> (suspend () -> T).startCoroutineDirect(completion: Continuation<T>) {
    // The block runs with whatever thread context the calling thread already has.
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        startCoroutineUninterceptedOrReturn(probedCompletion)
    } catch (e: Throwable) {
        probedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probedCompletion.resume(result as T)
    }
}

/**
 * Starts this coroutine with the specified [receiver] in the current thread
 * without touching the thread context.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineDirectWithReceiver(receiver: R, completion: Continuation<T>) {
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
    } catch (e: Throwable) {
        probedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probedCompletion.resume(result as T)
    }
}

/**
 * Runs [block] with [receiver] directly in this scope and returns its result,
 * or [COROUTINE_SUSPENDED] if it suspended or still has to wait for its children.
 */
internal fun <T, R> ScopeCoroutine<T>.runUndispatchedBlock(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        // This scope is the completion, so a block that suspends later completes the scope itself.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // The exception is turned into a failed state so it passes through makeCompletingOnce like
        // a normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // The scope still waits for children; the caller suspends and the result arrives when they
    // finish.
    return if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED else {
        // The cause comes from the final state, not necessarily from the exception caught above.
        if (state is CompletedExceptionally) throw state.cause else state.unboxState()
    }
}
