package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.ListResponseWrapper
import io.reactivex.SingleEmitter

/**
 * Holds the client, emitter and error for one workstation-list call so its failure path can be
 * passed as a single handle function.
 */
internal class ThrowableHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<ListResponseWrapper<WorkstationResponse>>,
        private val error: ItsMeError
) {
    fun handle(e: Throwable) {
        // Every throwable goes to the workstation fallback with the same emitter and error, so the
        // fallback alone decides what the subscriber receives.
        AccepttoApiClient.forwardWorkstationFallback(client, emitter, error, e)
    }
}
