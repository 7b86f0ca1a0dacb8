/*
 * Lists localized labels for the policies an account must meet, in the order of the checks:
 * biometric and secure storage, then location, passcode and FIDO.
 */
package app.account.pairing

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

interface RequiredPolicyProvider {
    companion object AccountPoliciesImpl {
        fun listPolicies(account: ItsMeAccount): MutableList<String> {
            val policies = mutableListOf<String>()

            if (account.isSecure()) {
                policies.add(
                    LocalizedStrings
                        .string(R.string.settings_list_account_policies_biometric)
                )
                policies.add(
                    LocalizedStrings
                        .string(R.string.settings_list_account_policies_secure_storage)
                )
            }

            // Only the MANDATORY foreground location setting counts; a null userSettings skips
            // this check and the later setting checks.
            if (account.userSettings?.mobileForegroundLocation == ForegroundLocation.MANDATORY) {
                policies.add(
                    LocalizedStrings
                        .string(R.string.settings_list_account_policies_location)
                )
            }

            // The passcode label is left out for secure accounts, which already list biometric and
            // secure storage. Example: a secure account that requires passcode and FIDO yields
            // three labels: biometric, secure storage and FIDO.
            if (account.userSettings?.isPasscodeRequiredToMfa == true && !account.isSecure()) {
                policies.add(
                    LocalizedStrings
                        .string(R.string.settings_list_account_policies_passcode)
                )
            }

            // FIDO is listed whenever it is required, whatever the account's secure state.
            if (account.userSettings?.isFidoRequiredToMfa == true) {
                policies.add(
                    LocalizedStrings
                        .string(R.string.settings_list_account_policies_fido)
                )
            }

            return policies
        }
    }
}
