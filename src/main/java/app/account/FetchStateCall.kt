/*
 * Calls unregisterDevice on SdkFacade.currentStrategy and forwards the result to the emitter; on
 * error the emitter still gets onSuccess, with a failed result.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

/**
 * As an object, this single stateless instance is shared by every caller.
 */
internal object FetchStateCall : ((SingleEmitter<DataResult<BaseResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
        SdkFacade.currentStrategy
            .unregisterDevice()
            .onErrorReturn {
                DataResult(BaseResponse(success = false), success = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
