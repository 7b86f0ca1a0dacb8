package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import io.reactivex.SingleEmitter

class PairingUidErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<PairingUidResponse>>,
    private val error: ItsMeError,
) : (Throwable) -> Unit {
    /**
     * Passes the failure and the caller's error object to the client's shared throwable handling.
     */
    override fun invoke(it: Throwable) {
        client.handleRequestError(emitter, it, error)
    }
}
