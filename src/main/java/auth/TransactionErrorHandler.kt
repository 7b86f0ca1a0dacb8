/*
 * Passes a failed transactions request, with its emitter and ItsMeError, to
 * client.handleRequestError, which settles the Single.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.TransactionResponse
import io.reactivex.SingleEmitter

internal class TransactionErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<ListResult<TransactionResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }
}
