/*
 * Callback contract for asking a list to reload its contents.
 */
package app.devices

fun interface ListRefreshable {
    fun refresh()
}
