/*
 * Maps lock states to and from JSON. Gson also reads alternates such as "paired" as UNLOCKED, and
 * UNKNOWN uses its own constant name.
 */
package app.account

import com.google.gson.annotations.SerializedName

enum class LockStatus(val type: String) {
  @SerializedName(value = "LOCKED", alternate = ["locked"]) LOCKED("locked"),
  @SerializedName(value = "UNLOCKED", alternate = ["unlocked", "logged_in", "paired"]) UNLOCKED("unlocked"),
  @SerializedName(value = "LOGGED OUT", alternate = ["logged out", "logged_out"]) LOGGED_OUT("logged_out"),
  UNKNOWN("unknown")
}
