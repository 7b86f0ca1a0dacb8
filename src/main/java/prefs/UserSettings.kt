/*
 * Read-only view of the SDK's user settings response, which SdkFacade is asked for again on every
 * call. When no response is available every flag reads false and the foreground location reads
 * null, and isSet tells callers whether that fallback is in effect. shouldForceShowGuide is the
 * exception: it reads a local flag through AppPrefs.localPrefs and does not depend on the
 * response.
 */
package prefs

import app.account.SdkFacade
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.response.UserSettingsResponse

object UserSettings {

    private val userSettingsResponse: UserSettingsResponse?
        get() = SdkFacade.getUserSettings()

    fun isSet(): Boolean = userSettingsResponse != null

    fun isBasicModeEnabled(): Boolean {
        return userSettingsResponse?.isEnableBasicMode ?: false
    }

    fun isDashboardWorkstationsEnabled(): Boolean {
        return userSettingsResponse?.isDashboardWorkstations ?: false
    }

    fun shouldForceShowGuide(): Boolean {
        // Reads LOCAL_PREF_FORCE_SHOW_GUIDE_NEXT_OPENING, which is false when unset, whether or
        // not a response is present.
        return AppPrefs.localPrefs.isForceShowGuideNextOpening
    }

    fun isTrackEnabled(): Boolean {
        return userSettingsResponse?.isEnableTrack ?: false
    }

    fun getMobileForegroundLocation(): ForegroundLocation? {
        // Null both when no response exists and when the response has no location.
        return userSettingsResponse?.mobileForegroundLocation
    }

    fun isPolicyEnabled(): Boolean {
        return userSettingsResponse?.isEnablePolicy ?: false
    }

    fun shouldShowPasscodeMenu(): Boolean {
        return userSettingsResponse?.showPasscodeMenu ?: false
    }

    fun isForceEightDigitPasscode(): Boolean {
        return userSettingsResponse?.isForceEightDigitPasscode ?: false
    }

    fun isPasscodeRequiredToMfa(): Boolean {
        return userSettingsResponse?.isPasscodeRequiredToMfa ?: false
    }

    fun isPasscodeRequiredToTotp(): Boolean {
        return userSettingsResponse?.isPasscodeRequiredToTotp ?: false
    }
}
