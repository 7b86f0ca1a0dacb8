/*
 * Holds the required showSkip flag for a navigation destination and reads it from a Bundle,
 * throwing IllegalArgumentException when the key is missing.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

class PickQuestionArgs(val showSkip: Boolean) : NavArgs {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PickQuestionArgs) return false
        if (showSkip != other.showSkip) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is 1 for true and 0 for false, which agrees with equals comparing only
        // showSkip.
        return if (showSkip) 1 else 0
    }

    override fun toString(): String {
        return "PickQuestionFragmentArgs(showSkip=$showSkip)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PickQuestionArgs {
            bundle.setClassLoader(PickQuestionArgs::class.java.classLoader)
            val __showSkip : Boolean
            // The key check is needed because getBoolean returns false for a missing key, which
            // would hide its absence.
            if (bundle.containsKey("showSkip")) {
                __showSkip = bundle.getBoolean("showSkip")
            } else {
                throw IllegalArgumentException("Required argument \"showSkip\" is missing and does not have an android:defaultValue")
            }
            return PickQuestionArgs(__showSkip)
        }
    }
}
