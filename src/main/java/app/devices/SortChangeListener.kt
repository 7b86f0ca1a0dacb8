/*
 * Callback that receives the newly chosen SortType when ordering changes.
 */
package app.devices

fun interface SortChangeListener {
    fun onSortChanged(sortType: SortType)
}
