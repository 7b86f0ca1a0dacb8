/*
 * Failure callback for a secure JWT request: any Throwable is handed to the client's request-error
 * handling, together with the emitter and the request's own error object.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

class AuthErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        client.handleRequestError(emitter, it, request.itsMeError)
    }
}
