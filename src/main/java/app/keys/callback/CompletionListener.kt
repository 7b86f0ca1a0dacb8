/*
 * Callback for an operation that either completes or fails with a MobileKeysException.
 */
package app.keys.callback

import com.assaabloy.mobilekeys.api.MobileKeysException

interface CompletionListener {
    fun onError(exception: MobileKeysException)
    fun onComplete()
}
