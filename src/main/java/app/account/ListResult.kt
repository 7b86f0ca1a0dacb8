/*
 * Holds a list of items with success and cache-origin flags, where success defaults to true.
 */
package app.account

class ListResult<T>(
  val items: List<T>,
  success: Boolean = true,
  fromCache: Boolean = false
) {
  val fromCache: Boolean
  var success = true

  init {
    this.success = success
    this.fromCache = fromCache
  }
}
