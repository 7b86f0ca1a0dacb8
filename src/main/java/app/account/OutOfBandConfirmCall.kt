/*
 * Submits an out-of-band confirmation (request id, code, device id and optional signature) through
 * the passed ItsMeApi, hands the reply to the emitter, and then resets the account state in
 * SdkFacade when the reply reports success.
 */
package app.account

import auth.ItsMeApi
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import io.reactivex.SingleEmitter

internal class OutOfBandConfirmCall(
    private val requestId: String,
    private val code: String,
    private val deviceId: String,
    private val signature: String?
) : ((SingleEmitter<DataResult<OutOfBandConfirmResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(
        emitter: SingleEmitter<DataResult<OutOfBandConfirmResponse>>,
        strategy: ItsMeApi
    ) {
        strategy
            .submitOutOfBandConfirm(
                requestId = requestId,
                code = code,
                deviceId = deviceId,
                signature = signature
            )
            .onErrorReturn {
                // On error a fresh response with success set to false is built, which also keeps
                // the reset below from running.
                DataResult(
                    OutOfBandConfirmResponse().also { response ->
                        response.success = false
                    },
                    success = false
                )
            }
            .subscribe { result ->
                emitter.onSuccess(result)

                // This check runs after the emitter has been completed, so subscribers receive the
                // result before resetAccountState is called.
                if (result.data.success) {
                    SdkFacade.resetAccountState()
                }
            }
    }
}
