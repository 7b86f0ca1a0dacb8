package app.account

import auth.AuthStrategy
import com.bravora.android.sdk.api.models.request.NextSilentPushTimeRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class NextSilentPushTimeCall(
    private val time: Int,
    private val deviceId: String,
    private val token: String,
    private val silent: Boolean
) : ((SingleEmitter<ApiResult<BaseResponse>>, AuthStrategy) -> Unit) {
    /**
     * Packs the four constructor values into one NextSilentPushTimeRequest; time is sent as
     * minutes.
     */
    override fun invoke(emitter: SingleEmitter<ApiResult<BaseResponse>>, strategy: AuthStrategy) {
        strategy
            .updateNextSilentPushTime(
                NextSilentPushTimeRequest(
                    minutes = time,
                    deviceId = deviceId,
                    deviceToken = token,
                    silent = silent
                )
            )
            .onErrorReturn {
                ApiResult(BaseResponse(success = false), refresh = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
