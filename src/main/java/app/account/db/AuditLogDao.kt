/*
 * Room access to the audit_logs table. The REPLACE inserts act as upserts keyed on the table's
 * primary key. Reads filter by pairing_uid, newest log_createdAt first, or fetch one row by
 * log_uuid.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse

@Dao
interface AuditLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAuditLog(auditLog: AuditLogResponse)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAuditLogs(auditLog: List<AuditLogResponse>)

    /**
     * Changes only a row whose primary key already exists; unlike the inserts, it adds nothing
     * when the row is missing.
     */
    @Update
    suspend fun updateAuditLog(auditLog: AuditLogResponse)


    @Query("SELECT * FROM audit_logs WHERE pairing_uid = :pairingUid ORDER BY log_createdAt DESC")
    suspend fun getLogsByPairingUid(pairingUid: String):  List<AuditLogResponse>

    /**
     * Uses the same filter and order as getLogsByPairingUid, but is capped at the five newest
     * entries.
     */
    @Query("SELECT * FROM audit_logs WHERE pairing_uid = :pairingUid ORDER BY log_createdAt DESC LIMIT 5")
    suspend fun getRecentLogsByPairingUid(pairingUid: String):  List<AuditLogResponse>

    @Query("SELECT * FROM audit_logs WHERE log_uuid = :logUuid")
    suspend fun getAuditLogByUuid(logUuid: String): AuditLogResponse?

}
