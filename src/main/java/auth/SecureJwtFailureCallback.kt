/*
 * Hands a secure-JWT request failure to the client's shared request-error handling, together with
 * the emitter and the request's own error object, read when handleError runs.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class SecureJwtFailureCallback(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) {
    fun handleError(t: Throwable) {
        client.handleRequestError(
            emitter,
            t,
            request.itsMeError
        )
    }
}
