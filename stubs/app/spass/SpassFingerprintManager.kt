/*
 * Stand-in for the Samsung Pass SDK's fingerprint reader (not served): there is no sensor, so a
 * listening request ends at once with a non-success status.
 */
package app.spass

import android.content.Context

class SpassFingerprintManager(private val context: Context) {
    interface Listener {
        fun onStatus(textId: Int)
        fun onDismiss()
    }

    private var listener: Listener? = null

    fun startListening(listener: Listener) {
        this.listener = listener
        listener.onStatus(STATUS_SENSOR_FAILED)
        cancel()
    }

    fun cancel() {
        listener?.onDismiss()
        listener = null
    }

    private companion object {
        const val STATUS_SENSOR_FAILED = 7
    }
}
