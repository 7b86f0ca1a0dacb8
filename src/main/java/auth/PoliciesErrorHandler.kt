/*
 * Holds a client, an emitter of PoliciesResponse results and an ItsMeError, so that a failed
 * policies request is passed to the client's handleRequestError with them.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.PoliciesResponse
import app.account.DataResult
import io.reactivex.SingleEmitter

internal class PoliciesErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<PoliciesResponse>>,
        private val error: ItsMeError
) {
    fun handle(e: Throwable) {
        client.handleRequestError(emitter, e, error)
    }
}
