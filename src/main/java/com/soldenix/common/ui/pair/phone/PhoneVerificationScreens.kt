package com.soldenix.common.ui.pair.phone

import com.soldenix.common.AuthNavDirections
import g1.s_2

class PhoneVerificationScreens {
    companion object Factory {
        /**
         * Both flags are passed unchanged to the navigation directions.
         */
        fun createVerificationScreen(showSkip: Boolean, resendPhoneCode: Boolean) : s_2 {
            return AuthNavDirections.verificationDirections(showSkip, resendPhoneCode)
        }

        /**
         * Only the skip flag applies here.
         */
        fun createScreen(showSkip: Boolean): s_2 {
            return AuthNavDirections.screenDirections(showSkip)
        }
    }
}
