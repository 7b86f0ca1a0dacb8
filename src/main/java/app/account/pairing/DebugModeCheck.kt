package app.account.pairing

import app.account.SdkFacade

/**
 * Debug log toggle.
 *
 * Reads the [isDebugMode][com.bravora.android.sdk.api.models.response.UserSettingsResponse.isDebugMode]
 * flag from the active account's user settings.
 */
interface DebugModeCheck {
    companion object Impl {
        /** Returns the debug flag for the active account, or false if none. */
        fun isDebugEnabled(): Boolean =
            SdkFacade.getActiveAccount()?.userSettings?.isDebugMode == true
    }
}
