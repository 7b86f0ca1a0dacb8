/*
 * Sends a Throwable from the user settings request to the client's handleRequestError with the
 * emitter and error object, adding a true flag that the secure JWT handlers omit.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import io.reactivex.SingleEmitter

class UserSettingsFailureHandler(
        private val client : AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<UserSettingsResponse>>,
        private val error: ItsMeError,
    ) {

        operator fun invoke(t: Throwable) {
            client.handleRequestError(emitter, t, error, true)
        }
}
