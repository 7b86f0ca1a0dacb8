/*
 * Reports the next silent-push time for a device: the four constructor values are packed into a
 * NextSilentPushTimeRequest, sent through the passed ItsMeApi, and the reply is handed to the
 * emitter.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.request.NextSilentPushTimeRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class NextSilentPushTimeCall(
    private val time: Int,
    private val deviceId: String,
    private val token: String,
    private val silent: Boolean
) : ((SingleEmitter<DataResult<BaseResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
        strategy
            .updateNextSilentPushTime(
                NextSilentPushTimeRequest(
                    time,
                    deviceId,
                    token,
                    silent
                )
            )
            .onErrorReturn {
                // Errors are turned into a failed result here, so subscribers see onSuccess with
                // success = false rather than onError.
                DataResult(BaseResponse(success = false), success = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
