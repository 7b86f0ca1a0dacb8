package app.pairing.core

import app.account.db.AuditLogRepository
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.AppIdentity

/**
 * Records an event the app itself performed for an account (QR login, migration, ...) in the
 * account's local audit log, beside the entries the server sends.
 */
object AuditLogger {

    fun logEvent(
        pairingUid: String,
        pairingType: String?,
        requestId: String,
        operationResult: String,
        message: String?
    ) {
        // Each call gets a random logUuid, so logging one request twice gives two entries. A null
        // pairingType stores an empty application.
        val entry = AuditLogResponse(
            logUuid = UUID.randomUUID().toString(),
            logId = requestId,
            logType = pairingType,
            event = operationResult,
            time = AppIdentity.timestamp(),
            application = pairingType ?: "",
            desc = message,
            pairingUid = pairingUid
        )
        // Written on a fresh IO scope tied to no screen; logEvent returns before the write
        // finishes.
        CoroutineScope(Dispatchers.IO).launch { AuditLogRepository.saveAuditLog(entry) }
    }
}
