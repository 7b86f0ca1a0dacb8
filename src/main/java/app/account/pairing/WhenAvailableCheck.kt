/*
 * True only when the current account's foreground location setting is WHEN_AVAILABLE; with no
 * account or no settings it is false.
 */
package app.account.pairing

import com.bravora.android.sdk.api.models.ForegroundLocation

interface WhenAvailableCheck {
    companion object WhenAvailableCheckImpl {
        fun isLocationWhenAvailable(): Boolean {
            val userSettings = AccountHolder.currentAccount()?.userSettings

            return userSettings?.mobileForegroundLocation == ForegroundLocation.WHEN_AVAILABLE
        }
    }
}
