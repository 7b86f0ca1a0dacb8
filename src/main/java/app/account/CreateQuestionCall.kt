/*
 * Sends a custom security question request through SdkFacade.currentStrategy and completes the
 * emitter with the response, mapping any error to a failed result.
 */
package app.account

import app.payload.SecureResult
import auth.ItsMeApi
import com.bravora.android.sdk.api.models.request.QuestionCreateCustomRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class CreateQuestionCall(
    private val request: SecureResult<QuestionCreateCustomRequest>
) : ((SingleEmitter<DataResult<BaseResponse>>, ItsMeApi) -> Unit) {
    override fun invoke(emitter: SingleEmitter<DataResult<BaseResponse>>, strategy: ItsMeApi) {
        SdkFacade.currentStrategy
            .createCustomQuestion(request)
            .onErrorReturn {
                // Failure is reported as a value: the emitter gets onSuccess with success = false
                // rather than onError.
                DataResult(BaseResponse(success = false), success = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
