/*
 * Stand-in for the Samsung Pass SDK's fingerprint state (not served): no fingerprint is ever
 * enrolled with it.
 */
package app.spass

import android.content.Context

class SpassAttemptTracker {
    private var enrolled = 0

    fun refresh(context: Context) {
        enrolled = 0
    }

    /** Whether the fingerprint at [index] is enrolled. */
    fun isEnabled(index: Int): Boolean = index < enrolled
}
