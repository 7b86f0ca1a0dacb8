/*
 * Builds producer coroutines that hand back a receive channel, and lets a producer body suspend
 * until its channel closes. produce creates the channel, merges the context, wraps both in a
 * ProducerCoroutine and starts it, so the caller reads from the same object that runs block.
 * awaitClose must be called from inside that block and runs its cleanup lambda when the suspension
 * ends.
 */
package channels

import channels.e_2
import channels.i
import kotlin.BuilderInference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.j0_2
import kotlinx.coroutines.n0_2
import kotlinx.coroutines.p0_2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.y1_2

/**
 * Only the producer itself may call this. check throws IllegalStateException unless the context
 * element under y1_2.i0 is this scope. Because block sits in finally, it runs both when the
 * continuation is resumed and when the suspension ends by cancellation.
 */
public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    check(kotlin.coroutines.coroutineContext[y1_2.i0] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            // resumes once the channel reports that it has been closed
            w { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}

public fun <E> n0_2.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: e_2 = e_2.SUSPEND,
    start: p0_2 = p0_2.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    @BuilderInference block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    // Capacity and overflow policy come straight from the arguments. With the defaults they are
    // capacity 0 and SUSPEND.
    val channel = i.b<E>(capacity, onBufferOverflow)
    // Merges the receiver scope's context with the extra context given by the caller.
    val newContext = j0_2.e(this, context)
    val coroutine = ProducerCoroutine<E>(newContext, channel)
    // The completion handler is attached before the coroutine starts, so it is in place before
    // block can run.
    if (onCompletion != null) coroutine.A(onCompletion)
    coroutine.Y0(start, coroutine, block)
    // The coroutine itself is returned, because it is both the producer scope and the receive
    // side.
    return coroutine
}

/**
 * Shorter overload that fixes SUSPEND overflow, DEFAULT start and no completion handler.
 */
public fun <E> n0_2.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    @BuilderInference block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> = produce(context, capacity, e_2.SUSPEND, p0_2.DEFAULT, null, block)
