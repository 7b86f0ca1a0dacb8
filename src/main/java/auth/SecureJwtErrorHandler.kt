/*
 * Adapts a Throwable callback for a secure JWT request: invoke hands the throwable and emitter to
 * the client's handleRequestError, reading the error object from the request's itsMeError at that
 * moment rather than holding it.
 */
package auth

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseResponse

import app.account.DataResult

import io.reactivex.SingleEmitter

internal class SecureJwtErrorHandler(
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
