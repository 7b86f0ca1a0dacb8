/*
 * Listener for integer progress updates and a completion signal.
 */
package app.fido.callback

interface ResultListener {
    fun onProgress(i: Int)
    fun onComplete()

}
