package app.account

import auth.AuthStrategy
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

/**
 * Despite its name, this calls unregisterDevice on SdkFacade.currentStrategy and ignores the
 * strategy argument.
 */
internal object FetchStateCall : ((SingleEmitter<ApiResult<BaseResponse>>, AuthStrategy) -> Unit) {
    override fun invoke(emitter: SingleEmitter<ApiResult<BaseResponse>>, strategy: AuthStrategy) {
        SdkFacade.currentStrategy
            .unregisterDevice()
            .onErrorReturn {
                ApiResult(BaseResponse(success = false), refresh = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
