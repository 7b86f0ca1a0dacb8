/*
 * Declares callbacks to authenticate or decline an item by position, and to report expiry.
 */
package app.ui.listeners

interface AuthenticateListener {
    fun onAuthenticate(position: Int)
    fun onDecline(position: Int)
    fun onPendingTransactionExpired()
}
