/*
 * Wraps a response with flags for success and cache origin, plus an account that stays null until
 * it is set.
 */
package app.account

import com.bravora.android.sdk.api.account.ItsMeAccount

class DataResult<T>(
  val data: T,
  success: Boolean = true,
  fromCache: Boolean = false
) {
  val fromCache: Boolean
  var success = true
  var account: ItsMeAccount? = null

  init {
    this.success = success
    this.fromCache = fromCache
  }
}
