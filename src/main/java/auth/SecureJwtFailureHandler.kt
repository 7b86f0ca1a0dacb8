/*
 * Forwards the throwable of a failed secure-JWT request to the client's request-error handling,
 * with the emitter and the error object the request carries when the failure arrives.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import io.reactivex.SingleEmitter

internal class SecureJwtFailureHandler(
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
