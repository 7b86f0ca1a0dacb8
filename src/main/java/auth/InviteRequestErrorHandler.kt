/*
 * Adapts a Throwable callback for an InviteResponse request: invoke passes the throwable, together
 * with the emitter and error object given at construction, to the client's handleRequestError.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.InviteResponse

import app.account.DataResult

import io.reactivex.SingleEmitter

internal class InviteRequestErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<InviteResponse>>,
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
