/*
 * Gives the navigation action from settings to the profile screen. The private constructor leaves
 * the companion as the only way in.
 */
package com.soldenix.common.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class SettingsDirections private constructor() {
    companion object {
        public fun toProfileAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settings_to_profile)
    }
}
