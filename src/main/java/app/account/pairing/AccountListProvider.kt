/*
 * Loads every account from the SDK and, when asked, moves the account whose pairing UID matches
 * the active account to the front of the list.
 */
package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount

interface AccountListProvider {

    companion object {

        suspend fun loadAccounts(sortAccounts: Boolean): List<ItsMeAccount> {
            val accounts = SdkFacade.loadAllAccounts()
            // sortedWith is stable, so the other accounts keep their SDK order; for example [A, B,
            // C] with B current becomes [B, A, C].
            return if (sortAccounts) accounts.sortedWith(CurrentAccountFirstComparator) else accounts
        }

        // Puts the account with the current pairing UID first
        private object CurrentAccountFirstComparator : Comparator<ItsMeAccount> {
            override fun compare(first: ItsMeAccount, second: ItsMeAccount): Int {
                // The pairing UID is fetched again on every comparison, so with no active account
                // each comparison logs an error and compares against an empty string.
                return if (first.pairingUId == CurrentPairingUidProvider.getPairingUid()) {
                    -1
                } else if (second.pairingUId == CurrentPairingUidProvider.getPairingUid()) {
                    1
                } else {
                    0
                }
            }
        }
    }
}
