/*
 * Navigation arguments for the add-email screen, read from a Bundle that must carry the boolean
 * showSkip.
 */
package app.profile

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddEmailFragmentArgs(

    val showSkip: Boolean) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddEmailFragmentArgs {
            bundle.setClassLoader(AddEmailFragmentArgs::class.java.getClassLoader())
            // showSkip has no default, so a Bundle without it throws IllegalArgumentException at
            // once instead of reading false.
            if (!bundle.containsKey("showSkip")) {
                throw IllegalArgumentException("Required argument \"showSkip\" is missing and does not have an android:defaultValue")
            } else {
                val showSkip = bundle.getBoolean("showSkip")
                return AddEmailFragmentArgs(showSkip)
            }
        }
    }
}
