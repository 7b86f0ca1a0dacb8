/*
 * Singleton facade over AuditLogDao that moves every call onto Dispatchers.IO before touching
 * Room. init must run with the database before any other call; otherwise the lateinit DAO throws
 * UninitializedPropertyAccessException.
 */
package app.account.db

import com.bravora.android.sdk.api.database.ItsMeSdkDatabase
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AuditLogRepository {
    /**
     * Assigned only in init; calling init again swaps in the new database's DAO.
     */
    private lateinit var auditLogResponseDao: AuditLogDao

    suspend fun getAuditLogByUuid(logUuid: String) : AuditLogResponse? {
        return withContext(Dispatchers.IO) {
            return@withContext auditLogResponseDao.getAuditLogByUuid(logUuid)
        }
    }
    suspend fun getRecentLogsByPairingUid(pairingUid: String) : List<AuditLogResponse> {
        return withContext(Dispatchers.IO) {
            return@withContext auditLogResponseDao.getRecentLogsByPairingUid(pairingUid)
        }
    }
    suspend fun getLogsByPairingUid(pairingUid: String) : List<AuditLogResponse> {
        return withContext(Dispatchers.IO) {
            return@withContext auditLogResponseDao.getLogsByPairingUid(pairingUid)
        }
    }


    fun init(database: ItsMeSdkDatabase) {
        auditLogResponseDao = database.auditLogResponseDao()
    }

    // Save

    suspend fun saveAuditLog(auditLogResponse: AuditLogResponse) =
        withContext(Dispatchers.IO) {
            // An existing row with the same primary key is replaced, because of the DAO's REPLACE
            // strategy.
            auditLogResponseDao.insertAuditLog(auditLogResponse)
        }

    suspend fun saveAuditLogs(auditLogsResponse: List<AuditLogResponse>) =
        withContext(Dispatchers.IO) {
            auditLogResponseDao.insertAuditLogs(auditLogsResponse)
        }

    /**
     * Unlike the save functions, this returns Unit. It does nothing when no row has the given key.
     */
    suspend fun updateAuditLog(updateAuditLog: AuditLogResponse) {
        withContext(Dispatchers.IO) {
            auditLogResponseDao.updateAuditLog(updateAuditLog)
        }
    }




}
