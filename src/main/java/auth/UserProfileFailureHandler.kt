/*
 * Passes a Throwable from the user profile request, together with the emitter and error object, to
 * the client's forwardUserProfileFallback instead of failing the emitter here.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import io.reactivex.SingleEmitter

class UserProfileFailureHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<UserProfileResponse>>,
    private val error: ItsMeError,
) {

        operator fun invoke(t: Throwable) {
            client.forwardUserProfileFallback(emitter, error, t)
        }
}
