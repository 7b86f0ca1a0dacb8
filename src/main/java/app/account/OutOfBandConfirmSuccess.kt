package app.account

import auth.AuthStrategy
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import io.reactivex.SingleEmitter

/**
 * Skips the network entirely: resets account state first, then reports a success.
 */
internal object OutOfBandConfirmSuccess
    : ((SingleEmitter<ApiResult<OutOfBandConfirmResponse>>, AuthStrategy) -> Unit) {
    override fun invoke(
        emitter: SingleEmitter<ApiResult<OutOfBandConfirmResponse>>,
        strategy: AuthStrategy
    ) {
        SdkFacade.resetAccountState()
        // refresh = true here, unlike the failure paths, which all use false.
        emitter.onSuccess(
            ApiResult(
                OutOfBandConfirmResponse().also { response ->
                    response.success = true
                },
                refresh = true
            )
        )
    }
}
