/*
 * Passes any throwable from a workstation list request, along with the emitter and ItsMeError this
 * handler was built with, to the client's forwardWorkstationFallback.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.ListResult
import io.reactivex.SingleEmitter

internal class ThrowableHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<ListResult<WorkstationResponse>>,
        private val error: ItsMeError
) {
    fun handle(e: Throwable) {
        client.forwardWorkstationFallback(emitter, error, e)
    }
}
