/*
 * Suspending lookup that reads the recent audit logs for the account's pairing UID from the
 * repository and wraps them in a ListResult with both flags true.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import app.account.db.AuditLogRepository

class AuditLogFetcher(private val client: AccepttoApiClient) {
    suspend fun fetch(): ListResult<AuditLogResponse> {
        val pairingUid = client.account.pairingUId
        val logs = AuditLogRepository.getRecentLogsByPairingUid(pairingUid)
        return ListResult(logs, true, true)
    }
}
