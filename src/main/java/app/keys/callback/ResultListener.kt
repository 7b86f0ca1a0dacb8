/*
 * Callback reporting success, or failure with a MobileKeysException.
 */
package app.keys.callback

import com.assaabloy.mobilekeys.api.MobileKeysException

interface ResultListener {
    fun onSuccess()
    fun onFailure(exception: MobileKeysException)
}
