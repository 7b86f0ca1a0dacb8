/*
 * Failure callback for audit-log requests: each Throwable it receives goes to the client's
 * audit-log fallback, along with the emitter and error captured at construction.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import io.reactivex.SingleEmitter

class AuditLogErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<ListResult<AuditLogResponse>>,
    private val error: ItsMeError
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        client.forwardAuditLogFallback(emitter, error, it)
    }
}
