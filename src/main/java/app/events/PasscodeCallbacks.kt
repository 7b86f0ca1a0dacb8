/*
 * Callback interface with four no-argument methods, one per passcode outcome.
 */
package app.events

interface PasscodeCallbacks {
  fun onUnlock()
  fun onLock()
  fun onError()
  fun onCancel()
}
