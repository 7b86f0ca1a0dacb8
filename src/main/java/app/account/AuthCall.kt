package app.account

import auth.AuthStrategy
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

/**
 * Starts multi-factor authentication for userId with the given method string.
 */
internal class AuthCall(
    private val userId: String,
    private val method: String
) : ((SingleEmitter<ApiResult<BaseResponse>>, AuthStrategy) -> Unit) {
    override fun invoke(emitter: SingleEmitter<ApiResult<BaseResponse>>, strategy: AuthStrategy) {
        strategy
                .initiateMfa(userId, method)
                .onErrorReturn {
                    ApiResult(BaseResponse(success = false), refresh = false)
                }
                .subscribe { result ->
                    emitter.onSuccess(result)
                }
    }
}
