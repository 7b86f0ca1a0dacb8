/*
 * Receives an item's old and new adapter positions after a drag move.
 */
package app.totp

interface OnItemMoveListener {
    fun onItemMoved(fromPosition: Int, toPosition: Int)
}
