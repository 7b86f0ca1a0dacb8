/*
 * Callback for an operation that either fails with a MobileKeysException or is cancelled.
 */
package app.keys.callback

import com.assaabloy.mobilekeys.api.MobileKeysException

interface CancelListener {
    fun onError(exception: MobileKeysException)
    fun onCancel()
}
