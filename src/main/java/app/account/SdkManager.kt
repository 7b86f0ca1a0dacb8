/*
 * Holds the SDK context and logger, plus the user id, email and new device id that init loads from
 * SdkPreferences. clear resets only these in-memory copies.
 */
package app.account

import android.annotation.SuppressLint
import android.content.Context
import app.logging.Logger

@SuppressLint("StaticFieldLeak")
object SdkManager {

  lateinit var context: Context
  lateinit var logger: Logger
  private var userId: String? = null
  var email: String? = null
  var newDeviceId = 0L
    private set

  fun init(context: Context) {
    // Assigned first, since SdkPreferences reads this context on first use.
    this.context = context
    userId = SdkPreferences.getString("PREF_USER_ID")
    email = SdkPreferences.getString("PREF_EMAIL")
    newDeviceId = SdkPreferences.getLong("PREF_NEW_DEVICE_ID")
  }

  fun clear() {
    userId = null
    email = null
    newDeviceId = 0
  }
}
