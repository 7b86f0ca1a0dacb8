package app.account

import app.payload.SecureResult
import auth.AuthStrategy
import com.bravora.android.sdk.api.models.request.QuestionCreateCustomRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

/**
 * Runs against SdkFacade.currentStrategy, not the strategy passed in, so the argument is ignored
 * here.
 */
internal class CreateQuestionCall(
    private val request: SecureResult<QuestionCreateCustomRequest>
) : ((SingleEmitter<ApiResult<BaseResponse>>, AuthStrategy) -> Unit) {
    override fun invoke(emitter: SingleEmitter<ApiResult<BaseResponse>>, strategy: AuthStrategy) {
        SdkFacade.currentStrategy
            .createCustomQuestion(request)
            .onErrorReturn {
                ApiResult(BaseResponse(success = false), refresh = false)
            }
            .subscribe { result -> emitter.onSuccess(result) }
    }
}
