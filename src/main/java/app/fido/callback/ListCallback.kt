/*
 * A single callback that hands a finished list of strings to its receiver.
 */
package app.fido.callback

interface ListCallback {
    fun onListReady(data: List<String>)
}
