package app.account.pairing

import app.account.SdkFacade
import app.pairing.model.SessionStatus
import security.DeviceLockPolicy
import prefs.AppPrefs

/**
 * Device-lock state manager for the paired accounts.
 *
 * Reacts to [DeviceLockPolicy] changes by updating the status of every account
 * that has device-lock enforcement enabled.
 */
interface DeviceLockController {
    companion object Impl {
        /**
         * Drives the state machine in response to a generic `DeviceLockPolicy` change.
         *
         * `INSECURE` when previously secured → Invalidate all device-lock accounts
         * `SECURE_DEVICE` / `SECURE_KEY_MANAGER` when previously insecure → Activate all device-lock accounts
         */
        suspend fun onDeviceLockPolicyChanged(deviceLockPolicy: DeviceLockPolicy) {
            // The stored secured flag makes this edge-triggered: repeating the same policy changes
            // nothing, and only a change in direction touches accounts.
            when (deviceLockPolicy) {
                DeviceLockPolicy.INSECURE -> {
                    // The flag is written before the accounts are updated, so a failure partway
                    // leaves the flag flipped and a retry with the same policy does nothing.
                    if (AppPrefs.isDeviceLockPolicySecured) {
                        AppPrefs.setDeviceLockPolicySecured(false)
                        applyAccountStatus(SessionStatus.INVALIDATED)
                    }
                }
                DeviceLockPolicy.SECURE_DEVICE,
                DeviceLockPolicy.SECURE_KEY_MANAGER -> {
                    if (!AppPrefs.isDeviceLockPolicySecured) {
                        AppPrefs.setDeviceLockPolicySecured(true)
                        applyAccountStatus(SessionStatus.ACTIVE)
                    }
                }
                else -> Unit
            }
        }

        /**
         * Applies [accountStatus] to every account that has device-lock enforcement enabled.
         */
        private suspend fun applyAccountStatus(accountStatus: SessionStatus) {
            // Accounts with no user settings count as not enforcing device lock and are skipped.
            SdkFacade.loadAllAccounts()
                .filter { it.userSettings?.deviceLockEnforcement ?: false }
                .forEach { account ->
                    SdkFacade.updateAccountStatus(account, accountStatus)
                }
        }
    }
}
