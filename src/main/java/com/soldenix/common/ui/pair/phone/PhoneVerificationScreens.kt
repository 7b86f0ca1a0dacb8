/*
 * Builds navigation directions for the two phone-verification screens, passing the given flags
 * straight to the matching AuthNavDirections actions.
 */
package com.soldenix.common.ui.pair.phone

import com.soldenix.common.AuthNavDirections
import androidx.navigation.NavDirections

class PhoneVerificationScreens {
    companion object Factory {
        fun createVerificationScreen(showSkip: Boolean, resendPhoneCode: Boolean) : NavDirections {
            return AuthNavDirections.actionToConfirmPhone(showSkip, resendPhoneCode)
        }

        fun createScreen(showSkip: Boolean): NavDirections {
            return AuthNavDirections.actionToSetPhone(showSkip)
        }
    }
}
