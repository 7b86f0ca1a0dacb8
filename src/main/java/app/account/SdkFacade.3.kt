package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.request.ConfirmPhoneNumberRequest
import com.bravora.android.sdk.api.models.request.UserBehavioralRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.DeviceResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import app.account.db.AccountRepository
import app.payload.SecureResult
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import io.reactivex.x_2
import keystore.KeyStoreManager
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.i
import app.logging.Logger
import java.util.Collections
import java.util.Date
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

object SdkFacade {

    private class BehavioralRequestEmitter(private val request: UserBehavioralRequest) :
            Function2<x_2<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: x_2<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            strategy.submitBehavioralData(request)
                    .m {
                        DataResult(BaseResponse(false), false)
                    }.q(BehaviorSuccessHandler(emitter), BehaviorErrorHandler(emitter))
        }
    }

    private class AccountSettingsFlow {
        private object ArgsToListMapper : Function1<Array<Any>, List<Array<Any>>> {
            override fun invoke(args: Array<Any>): List<Array<Any>> {
                // Each argument array is wrapped as a single-element list.
                return mutableListOf(args)
            }
        }

        private class FetchErrorLogger {
            suspend fun invoke(collector: g_2<List<Array<Any>>>, error: Throwable) {
                // Errors are only logged and nothing is emitted to the collector.
                Logger.log("fetchCombineUserSettings catch: $error")
            }
        }
    }

    private class ConfirmPhoneNumberEmitter(private val request: SecureResult<ConfirmPhoneNumberRequest>) :
            Function2<x_2<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: x_2<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // This call goes through currentStrategy, not the strategy argument passed to invoke.
            currentStrategy.confirmPhoneNumber(request)
                    .m {
                        DataResult(BaseResponse(false), false)
                    }
                    .p(ConfirmPhoneNumberCallback(emitter))
        }

        class ConfirmPhoneNumberCallback(private val emitter: x_2<DataResult<BaseResponse>>) :
                Function1<DataResult<BaseResponse>, Unit> {
            override fun invoke(p1: DataResult<BaseResponse>) {
                emitter.onSuccess(p1)
            }
        }
    }

    private object UserProfileEmitter : Function2<x_2<DataResult<UserProfileResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: x_2<DataResult<UserProfileResponse>>, strategy: ItsMeApi) {
            strategy.getUserProfile()
                    .m {
                        // A blank profile with success = false stands in when the profile fetch
                        // falls back.
                        var userProfileResponse = UserProfileResponse()
                        userProfileResponse.success = false
                        return@m DataResult(userProfileResponse, false)
                    }
                    .p(UserProfileCallback(emitter))
        }

        class UserProfileCallback(private val emitter: x_2<DataResult<UserProfileResponse>>) : Function1<DataResult<UserProfileResponse>, Unit> {
            override fun invoke(p1: DataResult<UserProfileResponse>) {
                emitter.onSuccess(p1)
            }
        }
    }

    private object DeviceListEmitter : Function2<x_2<ListResult<DeviceResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: x_2<ListResult<DeviceResponse>>, strategy: ItsMeApi) {
            strategy.getDevice()
                    .m { ListResult<DeviceResponse>(Collections.emptyList(), false) }
                    .p(DeviceListCallback(emitter))
        }

        class DeviceListCallback(private val emitter: x_2<ListResult<DeviceResponse>>) : Function1<ListResult<DeviceResponse>, Unit> {
            override fun invoke(p1: ListResult<DeviceResponse>) {
                emitter.onSuccess(p1)
            }
        }
    }

    private object EmailNeededEmitter : Function2<x_2<DataResult<BaseResponse>>, ItsMeApi, Unit> {
        override fun invoke(emitter: x_2<DataResult<BaseResponse>>, strategy: ItsMeApi) {
            // This path never calls the API and always reports an unsuccessful response with the
            // text "Email needed".
            val baseResponse = BaseResponse(false, "Email needed")
            emitter.onSuccess(DataResult(baseResponse))
        }
    }

    private class AccountBuilder(private val pairingUId: String, private val license: ItsMeLicense, private val email: String, private val userSettings: UserSettingsResponse,
                                 private val secure: Boolean, private val pairingSource: PairingSource, private val accountProvider: AccountProvider?, private val accountKey: String,
                                 private val overrideAccount: Boolean, private val checkExisting: Boolean) {

        suspend fun build(): ItsMeAccount {
            // The current time in epoch milliseconds is stored as the account's creation stamp.
            val newAccount = ItsMeAccount(pairingUId, license, Date().time, email, userSettings, secure, pairingSource, accountType = accountProvider, accountKey = accountKey)
            // Linking runs before the new account is stored or set as override, so the scan sees
            // only accounts that already existed.
            if (checkExisting) {
                val accounts = loadAllAccounts()
                val itsMeAccounts = accounts.filter { it.accountType == AccountProvider.SECUREAUTH }
                // Link the new pairing to the only existing SecureAuth account
                if (itsMeAccounts.size == 1) {
                    // The size check above makes firstOrNull non-null here. With zero or several
                    // SecureAuth accounts, nothing is linked.
                    itsMeAccounts.firstOrNull()
                            ?.let { itsMeAccount ->
                                val linkedPairingUIds = itsMeAccount.linkedPairingUIds.toMutableList()
                                linkedPairingUIds.add(newAccount.pairingUId)
                                val accountWithLinkedPairingIds = itsMeAccount.copy(linkedPairingUIds = linkedPairingUIds)
                                saveAccount(accountWithLinkedPairingIds)
                            }
                }
            }
            // An override account replaces the active handler but is never inserted into the
            // repository, and primaryAccount stays unchanged.
            if (overrideAccount) {
                SdkFacade.overrideAccount = newAccount
                currentStrategy = newAccount.createAccountHandler(context)
            } else {
                // The account is inserted before primaryAccount and the flow are updated, so flow
                // consumers find it in the repository.
                AccountRepository.insertAccount(newAccount)
                primaryAccount = newAccount
                accountFlow.i()

            }
            return newAccount
        }

    }

    private class AccountCheckCoroutine(private val account: ItsMeAccount, private val onComplete: () -> Unit) {
        suspend fun run() {

            // Exactly one inserted row counts as success; any other count fails this half of the
            // check.
            val insertSuccess = AccountRepository.insertAccounts(account).toInt() == 1

            // Keys are also dropped when the account matches the override account by key, even if
            // the insert did not add a row.
            if (insertSuccess || account.accountKey == overrideAccount?.accountKey) {
                // Both the secure key and the plain account key are deleted, and only after the
                // check passes. onComplete runs only in that case.
                KeyStoreManager.deleteKey(account.secureAccountKey)
                KeyStoreManager.deleteKey(account.accountKey)
                accountFlow.i()
                onComplete.invoke()
            }
        }
    }
}
