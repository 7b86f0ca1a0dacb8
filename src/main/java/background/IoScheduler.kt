package background

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The scheduler that Rx work is subscribed on: blocking IO, network and database calls.
 */
object IoScheduler {
    @JvmStatic fun io(): Scheduler = Schedulers.io()
}
