package app.account

/**
 * success can be flipped later; fromCache is fixed at creation.
 */
class DataResult<T>(
  val data: T,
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
