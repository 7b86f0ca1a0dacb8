/*
 * Rebuilds the registration response for the out-of-band wait-for-push screen from a navigation
 * Bundle. fromBundle requires the userRegisterResponse key with a non-null value and throws
 * IllegalArgumentException otherwise. The class-level Parcelable or Serializable check fails for
 * every bundle or for none.
 */
package app.pair.oob

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable

data class PairOOBWaitPushArgs(
        val userRegisterResponse: UserRegisterResponse) : NavArgs {

    override fun toString(): String {
        return "PairOOBWaitPushFragmentArgs(userRegisterResponse=$userRegisterResponse)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairOOBWaitPushArgs {
            // This is set first so the stored Parcelable or Serializable value can be unmarshalled
            // with this app's classes.
            bundle.classLoader = PairOOBWaitPushArgs::class.java.classLoader
            if (!bundle.containsKey("userRegisterResponse")) {
                throw IllegalArgumentException("Required argument \"userRegisterResponse\" is missing and does not have an android:defaultValue")
            }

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

            return PairOOBWaitPushArgs(userRegisterResponse)
        }
    }
}
