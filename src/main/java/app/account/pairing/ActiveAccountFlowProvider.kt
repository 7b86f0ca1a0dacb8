package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount
import kotlinx.coroutines.flow.Flow

/**
 * Exposes the reactive active-account flow from [SdkFacade].
 */
interface ActiveAccountFlowProvider {
    companion object Impl {
        fun getActiveAccountFlow(): Flow<ItsMeAccount> = SdkFacade.observeAccounts()
    }
}
