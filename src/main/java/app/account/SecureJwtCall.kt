/*
 * Removes the current account in one of two ways chosen by the constructor values. With loginCheck
 * set, the account is deleted locally and a success result is emitted. Otherwise, with a request,
 * the server first clears devices, then the account is deleted locally and, on an IO coroutine,
 * preferences are wiped when no accounts remain. With loginCheck false and request null, no branch
 * matches and nothing is emitted.
 */
package app.account

import app.payload.SecureResult
import auth.ItsMeApi
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SecureJwtCall(
    private val loginCheck: Boolean,
    private val request: AccepttoSecureJwtRequest?
) : ((SingleEmitter<DataResult<BaseResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
        // loginCheck takes priority: when it is true, request is ignored even if it is non-null.
        when {
            loginCheck -> {
                SdkFacade.deleteAccount(strategy.account) {
                    SdkFacade.overrideAccount = null
                    emitter.onSuccess(
                        DataResult(
                            BaseResponse(success = true),
                            success = true
                        )
                    )
                }
            }

            request != null -> {
                strategy
                    .clearDevices(SecureResult(Unit, request))
                    .onErrorReturn {
                        // A failed clearDevices still continues into the local deletion below,
                        // because the error becomes a result that reaches subscribe.
                        DataResult(
                            BaseResponse(success = false),
                            success = false
                        )
                    }
                    .subscribe { result ->
                        SdkFacade.primaryAccount = null
                        // primaryAccount is nulled before deleteAccount runs, and the override after,
                        // in that order.
                        SdkFacade.deleteAccount(strategy.account) {
                            SdkFacade.overrideAccount = null
                            // The emitter is completed from this IO-dispatcher coroutine, so
                            // subscribers receive the result on a background thread.
                            CoroutineScope(Dispatchers.IO).launch(
                                block = {
                                    val accounts = SdkFacade.loadAllAccounts()

                                    // With no accounts left, local stores are wiped too
                                    if (accounts.isEmpty()) {
                                        SdkPreferences.removePersistKeys("PREF_LICENSE")
                                        SdkPreferences.clear()

                                        // Both branches emit the same clearDevices result; only
                                        // the preference wipe differs.
                                        emitter.onSuccess(result)
                                    } else {
                                        emitter.onSuccess(result)
                                    }
                                }
                            )
                        }
                    }
            }
        }
    }
}
