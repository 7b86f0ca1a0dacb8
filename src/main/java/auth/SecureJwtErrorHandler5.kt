/*
 * Routes a Throwable from the secure JWT request to the client's handleRequestError, passing the
 * waiting emitter and the error object carried by the request.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

class SecureJwtErrorHandler5(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) {
    operator fun invoke(t: Throwable) {
        client.handleRequestError(emitter, t, request.itsMeError)
    }
}
