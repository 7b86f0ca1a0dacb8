/*
 * Carries the arguments for an out-of-band confirmation screen and rebuilds them from a navigation
 * Bundle. fromBundle checks both the userRegisterResponse and oobType keys. It throws
 * IllegalArgumentException when either key is absent or holds null, and builds the args only when
 * both are present.
 */
package app.pair.oob

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable

data class OobConfirmArgs(
        val userRegisterResponse: UserRegisterResponse,
        val oobType: String
) : NavArgs {

    override fun toString(): String {
        return "PairOOBConfirmFragmentArgs(userRegisterResponse=$userRegisterResponse, oobType=$oobType)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OobConfirmArgs {
            // This is set before reading so the Bundle can unmarshal the stored
            // UserRegisterResponse with this app's classes.
            bundle.setClassLoader(OobConfirmArgs::class.java.getClassLoader())
            if (!bundle.containsKey("userRegisterResponse")) {
                throw IllegalArgumentException("Required argument \"userRegisterResponse\" is missing and does not have an android:defaultValue")
            }

            // The type check below tests the class, not the value, so it fails for every bundle or
            // for none.
            val userRegisterResponse: UserRegisterResponse?
            if (!Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java) && !Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
                throw UnsupportedOperationException("${UserRegisterResponse::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            } else {
                // If the key holds a non-null value of another type, this cast throws
                // ClassCastException.
                userRegisterResponse = bundle.get("userRegisterResponse") as UserRegisterResponse?
                if (userRegisterResponse == null) {
                    throw IllegalArgumentException("Argument \"userRegisterResponse\" is marked as non-null but was passed a null value.")
                }
            }

            val oobType: String?
            if (bundle.containsKey("oobType")) {
                // getString yields null both when the key holds null and when it holds a
                // non-String value, and both cases are rejected.
                oobType = bundle.getString("oobType")
                if (oobType == null) {
                    throw IllegalArgumentException("Argument \"oobType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"oobType\" is missing and does not have an android:defaultValue")
            }

            return OobConfirmArgs(userRegisterResponse, oobType)
        }
    }
}
