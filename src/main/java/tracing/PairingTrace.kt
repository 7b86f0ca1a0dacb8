package tracing

import android.os.SystemClock
import app.logging.Logger

/** Times one pairing attempt, from the invitation code to the server's answer. */
object PairingTrace {
    private var startedAt = 0L

    fun start() {
        // elapsedRealtime does not jump when the wall clock is changed.
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        // Without an earlier start, this logs the time since boot.
        Logger.d("Pairing took %d ms", SystemClock.elapsedRealtime() - startedAt)
    }
}
