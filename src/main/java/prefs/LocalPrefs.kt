/*
 * Flags in the shared PrefsStore under LOCAL_PREF_ keys, all reading false when absent, with
 * setters here only for the alternate environment and localization-key flags.
 */
package prefs

object LocalPrefs {

    val isDashboardShieldEnabled: Boolean
        get() = PrefsStore.getBooleanOrDefault("LOCAL_PREF_DASHBOARD_SHIELD_V1", false)

    val isForceShowGuideNextOpening: Boolean
        get() = PrefsStore.getBooleanOrDefault("LOCAL_PREF_FORCE_SHOW_GUIDE_NEXT_OPENING", false)

    /**
     * getBoolean supplies false when the key is missing, the same result getBooleanOrDefault with
     * false would give.
     */
    val isLocalizationKeyShown: Boolean
        get() = PrefsStore.getBoolean("LOCAL_PREF_SHOW_LOCALIZATION_KEY")

    val isLocalizationToggleButtonShown: Boolean
        get() = PrefsStore.getBoolean("LOCAL_PREF_SHOW_LOCALIZATION_TOOGLE_BUTTON")

    val isWorkstationAutoUnlockShortcutShown: Boolean
        get() = PrefsStore.getBooleanOrDefault("LOCAL_PREF_WORKSTATION_SHOW_AUTO_UNLOCK_SHORTCUT", false)

    /**
     * Reads false unless something has stored true under this key.
     */
    fun canSwitchEnvironment(): Boolean = PrefsStore.getBoolean("LOCAL_PREF_CAN_SWITCH_ENVIRONMENT")

    fun isAlternateEnvironment(): Boolean = PrefsStore.getBoolean("LOCAL_PREF_ALTERNATE_ENVIRONMENT")

    fun setAlternateEnvironment(alternate: Boolean) {
        PrefsStore.put("LOCAL_PREF_ALTERNATE_ENVIRONMENT", alternate)
    }

    fun setLocalizationKeyShown(shown: Boolean) {
        PrefsStore.put("LOCAL_PREF_SHOW_LOCALIZATION_KEY", shown)
    }
}
