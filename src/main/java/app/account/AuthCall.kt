/*
 * Starts multi-factor authentication for the stored user id and method on the passed ItsMeApi and
 * completes the emitter with the outcome.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class AuthCall(
    private val userId: String,
    private val method: String
) : ((SingleEmitter<DataResult<BaseResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
        strategy
                .initiateMfa(userId, method)
                .onErrorReturn {
                    // Errors never reach the emitter as onError; they become a result whose
                    // response and flag both say failure.
                    DataResult(BaseResponse(success = false), success = false)
                }
                .subscribe { result ->
                    emitter.onSuccess(result)
                }
    }
}
