package mainthread

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The Android main thread, where Rx results are delivered to the UI.
 */
object MainThreadSchedulers {
    @JvmStatic fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic fun post(action: () -> Unit) {
        // Always posts to the main looper, even from the main thread, so the action runs later
        // rather than inline.
        AndroidSchedulers.mainThread().scheduleDirect { action() }
    }
}
