/*
 * Adapts a Throwable callback for a BaseResponse request: invoke hands the throwable, with the
 * emitter and error object fixed at construction, to the client's handleRequestError.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseResponse

import app.account.DataResult

import io.reactivex.SingleEmitter

internal class BaseErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError,
): (Throwable) -> Unit  {
    /***
     * Handle throwable error
     */
    private fun handleError(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }

    /***
     * Throwable handler
     */
    override fun invoke(e: Throwable) {
        handleError(e)
    }
}
