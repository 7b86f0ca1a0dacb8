package app.ui.listeners

/**
 * Reports the adapter position of a clicked list row.
 */
fun interface ItemClickListener {
    /**
     * Single abstract method, so callers may pass a Kotlin lambda.
     */
    fun onItemClick(position: Int)
}
