/*
 * Exposes the SDK's primary account as the current account, or null when there is none.
 */
package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount

interface AccountHolder {
    companion object CurrentAccountImpl {
        fun currentAccount(): ItsMeAccount? = SdkFacade.primaryAccount
    }
}
