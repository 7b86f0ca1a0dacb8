/*
 * Carries the registration response for the out-of-band pick screen and converts it to and from a
 * navigation Bundle under the key userRegisterResponse. toBundle and fromBundle use the same key,
 * so a bundle built by one can be read back by the other. fromBundle throws
 * IllegalArgumentException when the key is absent or holds null.
 */
package app.pair.oob

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable

data class PairOOBPickArgs(
        val userRegisterResponse: UserRegisterResponse) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tried first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
            result.putParcelable("userRegisterResponse", this.userRegisterResponse as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
            result.putSerializable("userRegisterResponse", this.userRegisterResponse as Serializable
            )
        } else {
            throw UnsupportedOperationException(UserRegisterResponse::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    override fun toString(): String {
        return "PairOOBPickFragmentArgs(userRegisterResponse=$userRegisterResponse)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairOOBPickArgs {
            // This lets the Bundle unmarshal the stored response with this app's classes before
            // get is called.
            bundle.classLoader = PairOOBPickArgs::class.java.classLoader
            if (!bundle.containsKey("userRegisterResponse")) {
                throw IllegalArgumentException("Required argument \"userRegisterResponse\" is missing and does not have an android:defaultValue")
            }

            // The type check below tests the class, so it fails for every bundle or for none.
            val userRegisterResponse: UserRegisterResponse?
            if (!Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java) && !Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
                throw UnsupportedOperationException(UserRegisterResponse::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            } else {
                // If the key holds a non-null value of another type, this cast throws
                // ClassCastException.
                userRegisterResponse = bundle.get("userRegisterResponse") as UserRegisterResponse?
                if (userRegisterResponse == null) {
                    throw IllegalArgumentException("Argument \"userRegisterResponse\" is marked as non-null but was passed a null value.")
                }
            }

            return PairOOBPickArgs(userRegisterResponse)
        }
    }
}
