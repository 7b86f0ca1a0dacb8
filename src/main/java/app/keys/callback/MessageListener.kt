/*
 * Callback that receives a single text message.
 */
package app.keys.callback

interface MessageListener {
    fun onMessage(message: String)
}
