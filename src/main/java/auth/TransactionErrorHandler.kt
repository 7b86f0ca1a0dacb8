package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.TransactionResponse
import io.reactivex.x_2

/**
 * Passes transport failures for the transactions call to the client's shared failure handling.
 */
internal class TransactionErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: x_2<ListResult<TransactionResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        client.handleFailure(emitter, e, error)
    }
}
