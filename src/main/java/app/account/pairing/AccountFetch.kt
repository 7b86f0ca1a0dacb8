/*
 * Fetches the SDK account for a pairing uid; a null result from the SDK throws
 * NullPointerException.
 */
package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount

interface AccountFetch {
    companion object AccountFetchImpl {
        suspend fun fetchAccount(pairingUid: String): ItsMeAccount = SdkFacade.getAccountByPairingUid(pairingUid)!!
    }
}
