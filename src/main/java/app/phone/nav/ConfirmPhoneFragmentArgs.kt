/*
 * Reads two required boolean navigation arguments from a Bundle into an immutable args object.
 */
package app.phone.nav

import android.os.Bundle
import androidx.navigation.NavArgs

data class ConfirmPhoneFragmentArgs(
    val showSkip: Boolean,
    val resendPhoneCode: Boolean
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfirmPhoneFragmentArgs {
            // Sets the class loader before reading, so stored values unmarshal with this app's
            // classes.
            bundle.setClassLoader(ConfirmPhoneFragmentArgs::class.java.classLoader)
            val showSkip : Boolean
            // A missing key throws instead of falling back to a default, because none is declared.
            // Checking showSkip first means it is the one reported when both keys are absent.
            if (bundle.containsKey("showSkip")) {
                showSkip = bundle.getBoolean("showSkip")
            } else {
                throw IllegalArgumentException("Required argument \"showSkip\" is missing and does not have an android:defaultValue")
            }
            val resendPhoneCode : Boolean
            if (bundle.containsKey("resendPhoneCode")) {
                resendPhoneCode = bundle.getBoolean("resendPhoneCode")
            } else {
                throw IllegalArgumentException("Required argument \"resendPhoneCode\" is missing and does not have an android:defaultValue")
            }
            return ConfirmPhoneFragmentArgs(showSkip, resendPhoneCode)
        }
    }
}
