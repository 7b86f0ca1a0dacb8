/*
 * Declares dialog button callbacks: implementers must handle OK, while cancel defaults to doing
 * nothing.
 */
package app.ui.listeners

interface DialogClickListener {
    fun clickOk()
    fun clickCancel() {}
}
