/*
 * Contract with one method to show something and one to hide it.
 */
package app.devices

interface VisibilityListener {
    fun show()
    fun hide()
}
