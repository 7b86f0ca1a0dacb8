/*
 * Wraps the single required UserRegisterResponse navigation argument and converts it to and from a
 * Bundle under the key "userRegisterResponse". toBundle chooses putParcelable or putSerializable
 * by checking at runtime which interface the declared class implements. fromBundle reads the same
 * key back and throws if the key is missing, the value is null, or the type implements neither
 * interface. Both methods must use the same key string.
 */
package com.soldenix.common.ui.pair

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable

data class PairCongratulationsFragmentArgs(
  val userRegisterResponse: UserRegisterResponse
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as a
    // Parcelable; the check looks at the declared class, not the runtime instance.
    if (Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
      result.putParcelable("userRegisterResponse", this.userRegisterResponse as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
      result.putSerializable("userRegisterResponse", this.userRegisterResponse as Serializable)
    } else {
      throw UnsupportedOperationException(UserRegisterResponse::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object Factory {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PairCongratulationsFragmentArgs {
      // The fragment's class loader is set before reading so the bundle can unmarshal the
      // UserRegisterResponse class.
      bundle.setClassLoader(PairCongratulationsFragmentArgs::class.java.classLoader)
      val __userRegisterResponse : UserRegisterResponse?
      if (bundle.containsKey("userRegisterResponse")) {
        if (Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java) ||
            Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
          // A present key holding null still fails here, because the property is non-null.
          __userRegisterResponse = bundle.get("userRegisterResponse") as UserRegisterResponse?
          if (__userRegisterResponse == null) {
            throw IllegalArgumentException("Argument \"userRegisterResponse\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(UserRegisterResponse::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userRegisterResponse\" is missing and does not have an android:defaultValue")
      }
      return PairCongratulationsFragmentArgs(__userRegisterResponse)
    }
  }
}
