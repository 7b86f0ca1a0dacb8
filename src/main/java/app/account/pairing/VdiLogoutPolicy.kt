package app.account.pairing

import app.account.SdkFacade

/**
 * Per-account VDI logout policy.
 *
 * When [isVdiHideLogout] returns true the logout option is hidden
 * according to the primary account's user settings.
 */
interface VdiLogoutPolicy {
    companion object Impl {
        /** Reads the flag from the primary account's user settings, returns false if unavailable. */
        fun isVdiHideLogout(): Boolean =
            SdkFacade.primaryAccount
                ?.userSettings
                ?.mobileVdiHideLogout
                ?: false
    }
}
