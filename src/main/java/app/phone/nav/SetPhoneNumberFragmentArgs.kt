/*
 * Reads the single required showSkip flag from a Bundle into navigation args.
 */
package app.phone.nav

import android.os.Bundle
import androidx.navigation.NavArgs

data class SetPhoneNumberFragmentArgs(
    val showSkip: Boolean
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SetPhoneNumberFragmentArgs {
            bundle.setClassLoader(SetPhoneNumberFragmentArgs::class.java.classLoader)
            val showSkip : Boolean
            // Without the key, this throws IllegalArgumentException. getBoolean runs only when the
            // key exists, so its false default never applies.
            if (bundle.containsKey("showSkip")) {
                showSkip = bundle.getBoolean("showSkip")
            } else {
                throw IllegalArgumentException("Required argument \"showSkip\" is missing and does not have an android:defaultValue")
            }
            return SetPhoneNumberFragmentArgs(showSkip)
        }
    }
}
