/*
 * Builds the navigation action to the email screen by passing the showSkip flag on to
 * AuthNavDirections.
 */
package app.profile

import com.soldenix.common.AuthNavDirections
import androidx.navigation.NavDirections

class AddEmailFragmentDirections private constructor() {

    companion object {
        fun actionToAddEmailFragment(showSkip: Boolean): NavDirections =
            AuthNavDirections.actionToEmail(showSkip)
    }
}
