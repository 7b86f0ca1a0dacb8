/*
 * Holds one process-wide WorkstationDao taken from the SDK database and runs workstation reads by
 * pairing and inserts that replace on conflict on Dispatchers.IO.
 */
package app.account.db

import com.bravora.android.sdk.api.database.ItsMeSdkDatabase
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository
 */
object WorkstationRepository {

    private lateinit var workstationResponseDao: WorkstationDao

    /**
     * Must run before fetchWorkstations or saveWorkstations, because reading the unset lateinit
     * DAO throws.
     */
    fun init(database: ItsMeSdkDatabase) {
        workstationResponseDao = database.getAuditLogDao()
    }

    suspend fun fetchWorkstations(pairingUid: String): List<WorkstationResponse> {
        return withContext(Dispatchers.IO) {
            workstationResponseDao.getWorkstationsByPairingUid(pairingUid)

        }
    }

    suspend fun saveWorkstations(auditLogsResponse: List<WorkstationResponse>) {
        withContext(Dispatchers.IO) {
            workstationResponseDao.insertWorkstations(auditLogsResponse)
        }
    }

}
