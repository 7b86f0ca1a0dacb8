/*
 * Reports whether the account with the given pairing uid requires a passcode for MFA.
 */
package app.account.pairing

interface PasscodeChecks {
    companion object PasscodeChecksImpl {
        suspend fun isPasscodeRequired(pairingUid: String): Boolean {
            // singleOrNull yields null for zero or several matches, which makes the result false.
            val account = AccountListProvider.loadAccounts(false)
                .filter { it.pairingUId == pairingUid }
                .singleOrNull()

            return account?.userSettings?.isPasscodeRequiredToMfa == true
        }
    }
}
