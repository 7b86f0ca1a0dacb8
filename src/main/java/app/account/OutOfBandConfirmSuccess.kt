/*
 * Completes an out-of-band confirmation locally with no server call: it resets the account state
 * in SdkFacade and then emits a response marked successful.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import io.reactivex.SingleEmitter

internal object OutOfBandConfirmSuccess
    : ((SingleEmitter<DataResult<OutOfBandConfirmResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(
        emitter: SingleEmitter<DataResult<OutOfBandConfirmResponse>>,
        strategy: ItsMeApi
    ) {
        // The reset is called before emitting, so it has run by the time subscribers get the
        // result.
        SdkFacade.resetAccountState()
        // success = true here, unlike the failure paths, which all use false.
        emitter.onSuccess(
            DataResult(
                OutOfBandConfirmResponse().also { response ->
                    response.success = true
                },
                success = true
            )
        )
    }
}
