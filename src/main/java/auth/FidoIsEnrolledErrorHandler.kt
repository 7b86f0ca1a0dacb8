/*
 * Hands a failed enrolment-status request to client.handleRequestError along with the emitter and
 * ItsMeError, leaving the outcome to that method.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.FidoIsEnrolledResponse
import io.reactivex.SingleEmitter

internal class FidoIsEnrolledErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<FidoIsEnrolledResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }
}
