/*
 * Hands any Throwable raised by the secure JWT request to the client's handleRequestError,
 * together with the pending emitter and the request's own error object.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

class SecureJwtFailureHandler3(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) {
    operator fun invoke(t: Throwable) {
        client.handleRequestError(emitter, t, request.itsMeError)
    }
}
