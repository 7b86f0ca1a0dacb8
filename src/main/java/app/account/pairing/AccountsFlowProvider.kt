package app.account.pairing

import app.account.SdkFacade
import com.bravora.android.sdk.api.account.ItsMeAccount
import kotlinx.coroutines.flow.Flow

/**
 * Exposes the reactive account-list flow from [SdkFacade].
 */
interface AccountsFlowProvider {
    companion object Impl {
        fun getAccounts(): Flow<List<ItsMeAccount>> = SdkFacade.observeAccountList()
    }
}
