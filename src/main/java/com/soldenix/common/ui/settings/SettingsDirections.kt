package com.soldenix.common.ui.settings

import g1.a_2
import g1.s_2
import secureauth.android.token.R

class SettingsDirections private constructor() {
    companion object {
        public fun toProfileAction(): s_2 =
            a_2(R.id.action_settings_to_profile)
    }
}
