package app.account.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravora.android.sdk.api.models.response.WorkstationResponse

@Dao
interface WorkstationDao {
    /**
     * Returns an empty list, not null, when no row matches the pairing uid.
     */
    @Query("SELECT * FROM workstation WHERE pairing_uid = :pairingUid")
    suspend fun getWorkstationsByPairingUid(pairingUid: String): List<WorkstationResponse>

    /**
     * REPLACE overwrites the existing row when a primary key clashes, so re-saving a workstation
     * refreshes stale data.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWorkstations(workstations: List<WorkstationResponse>)

}
