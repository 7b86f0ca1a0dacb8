/*
 * Adapts a Throwable callback for a secure JWT request: invoke passes the throwable and emitter to
 * the client's handleRequestError, with the error object taken from the request's itsMeError at
 * call time instead of a field.
 */
package auth

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse

import app.account.DataResult

import io.reactivex.SingleEmitter

internal class SecureJwtRequestErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
): (Throwable) -> Unit  {
    /***
     * Handle throwable error
     */
    private fun handleError(e: Throwable) {
        client.handleRequestError(emitter, e, request.itsMeError)
    }

    /***
     * Throwable handler
     */
    override fun invoke(e: Throwable) {
        handleError(e)
    }
}
