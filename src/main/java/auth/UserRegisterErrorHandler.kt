package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import io.reactivex.SingleEmitter

/**
 * Forwards a failed user registration request to the client's error handling.
 */
class UserRegisterErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<UserRegisterResponse>>,
    private val error: ItsMeError
) {
    
    /**
     * Handles transport-level failures such as no network, not HTTP error statuses; the client
     * decides what reaches the emitter.
     */
    operator fun invoke(throwable: Throwable) {
        client.handleRequestError(emitter, throwable, error)
    }
}
