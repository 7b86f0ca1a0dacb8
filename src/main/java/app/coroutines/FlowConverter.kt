/*
 * Turns an RxJava ObservableSource into a Kotlin Flow: each collection subscribes a new
 * SubscriberBridge, which pushes items into the callbackFlow channel and closes it on completion
 * or error. The bridge and the awaitClose block share one AtomicReference to the upstream
 * Disposable.
 */
package app.coroutines

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.ObservableSource
import io.reactivex.Observer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun <T : Any> toFlow(c: ObservableSource<T>): Flow<T> = callbackFlow {
    val reference = AtomicReference<Disposable>()
    c.subscribe(SubscriberBridge(this, reference))
    awaitClose {
        // When collection ends, swapping in an already-disposed marker means a late onSubscribe
        // fails its compareAndSet and disposes its own Disposable.
        reference.getAndSet(Disposables.disposed())?.dispose()
    }
}

private class SubscriberBridge<T : Any>(
    private val channel: ProducerScope<T>,
    private val reference: AtomicReference<Disposable>
) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        // Only the first subscription is kept; any later one is disposed right away.
        if (!reference.compareAndSet(
                null,
                d
            )
        ) {
            d.dispose()
        }
    }

    override fun onNext(t: T) {
        try {
            // Blocks the emitting thread while the channel buffer is full instead of dropping the
            // item.
            channel.trySendBlocking(t)
        } catch (th: InterruptedException) {
        }
    }

    override fun onError(e: Throwable) {
        channel.close(e)
    }

    override fun onComplete() {
        channel.close()
    }
}
