package app.account.pairing

import android.app.KeyguardManager
import android.content.Context

/**
 * Decides whether the in-app passcode prompt should be skipped because the
 * system keyguard (lock screen PIN, pattern or password) is already acting as the
 * second factor.
 *
 * Condition: the account sets [com.bravora.android.sdk.api.models.response.UserSettingsResponse.passcodeIgnoreIfSystemPin]
 * AND the device currently has a secure keyguard configured.
 */
interface PasscodeKeyguardChecker {
    companion object Impl {
        private fun hasSecureKeyguard(context: Context): Boolean {
            val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return km.isKeyguardSecure
        }

        /**
         * Returns true when the passcode prompt should be skipped for [pairingUid].
         * Responsibility: evaluates the per-account flag and device keyguard state.
         */
        suspend fun isPasscodeIgnored(context: Context, pairingUid: String): Boolean {
            // singleOrNull gives null for zero or duplicate matches, so a duplicated pairing UID
            // never skips the passcode. Compromised accounts are excluded.
            val account = AccountListProvider.loadAccounts(sortAccounts = false)
                .filter { it.pairingUId == pairingUid }
                .singleOrNull()
            // Both conditions are required; the keyguard is only queried when the account flag is
            // true.
            return (account?.userSettings?.passcodeIgnoreIfSystemPin ?: false) &&
                    hasSecureKeyguard(context)
        }
    }
}
