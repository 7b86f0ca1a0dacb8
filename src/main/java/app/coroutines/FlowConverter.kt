package app.coroutines

import channels.ProducerScope
import channels.awaitClose
import channels.sendBlocking
import disposables.Subscription
import disposables.Subscriptions
import io.reactivex.s_2
import io.reactivex.u_2
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.f_2
import kotlinx.coroutines.flow.h_2

/**
 * Subscribes c and forwards items into the channel; completion closes it, and an error closes it
 * with that error.
 */
fun <T : Any> toFlow(c: s_2<T>): f_2<T> = h_2.e {
    val reference = AtomicReference<Subscription>()
    c.subscribe(SubscriberBridge(this, reference))
    awaitClose {
        // Swapping in a disposed marker makes a subscription that arrives after close fail
        // compareAndSet, so it is disposed at once.
        reference.getAndSet(Subscriptions.disposed())?.dispose()
    }
}

private class SubscriberBridge<T : Any>(
    private val channel: ProducerScope<T>,
    private val reference: AtomicReference<Subscription>
) : u_2<T> {
    override fun onSubscribe(d: Subscription) {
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
        // Blocks the calling thread until the channel accepts the item.
        try {
            channel.sendBlocking(t)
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
