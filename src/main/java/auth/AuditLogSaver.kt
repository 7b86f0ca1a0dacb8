/*
 * Stamps every audit log item in the response with the client account's pairing UID, then saves
 * the list through AuditLogRepository.
 */
package auth

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import app.account.ListResult
import app.account.db.AuditLogRepository

internal suspend fun saveAuditLogs(response: ListResult<AuditLogResponse>, client: AccepttoApiClient) {
    AuditLogRepository.saveAuditLogs(response.items.map { it.apply { pairingUid = client.account.pairingUId } })
}
