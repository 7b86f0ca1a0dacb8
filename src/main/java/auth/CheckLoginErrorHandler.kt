/*
 * A (Throwable) -> Unit callback for check-login calls: each throwable goes to
 * client.handleRequestError along with the CheckLoginResponse emitter and the stored error.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.CheckLoginResponse

import io.reactivex.SingleEmitter

internal class CheckLoginErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<app.account.DataResult<CheckLoginResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        client.handleRequestError(emitter, p1, error)
    }

}
