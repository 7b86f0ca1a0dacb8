package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

class SecureJwtErrorHandler2(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) : (Throwable) -> Unit {
    /**
     * Transport failures are reported with the request's error object so the sub-codes stay with
     * this request.
     */
    override fun invoke(it: Throwable) {
        client.handleRequestError(emitter, it, request.itsMeError)
    }
}
