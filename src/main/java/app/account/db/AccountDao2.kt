/*
 * Room data-access interface for the accounts2 table of ItsMeAccount rows, with Flow-based reads,
 * one-shot suspend reads, an upsert, single-column updates and deletes. Each Flow emits again
 * whenever Room sees the table change. Each suspend read returns a single snapshot.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.pairing.model.SessionStatus
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import kotlinx.coroutines.flow.Flow

@Dao
interface AccountDao2 {
    @Query("SELECT * FROM accounts2 ORDER BY accountId ASC")
    fun observeAccounts(): Flow<List<ItsMeAccount>>

    @Query("SELECT * FROM accounts2 ORDER BY accountId ASC")
    suspend fun getAccounts(): List<ItsMeAccount>

    /**
     * Without ORDER BY, the row returned is not fixed when there are several accounts;
     * getFirstAccount sorts by accountId for a stable pick. Emits null when the table is empty.
     */
    @Query("SELECT * FROM accounts2 LIMIT 1")
    fun observeAccount(): Flow<ItsMeAccount?>

    @Query("SELECT * FROM accounts2 WHERE accountId = :id LIMIT 1")
    suspend fun getAccount(id: String): ItsMeAccount?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccount(account: ItsMeAccount)

    @Query("SELECT * FROM accounts2 ORDER BY accountId LIMIT 1")
    suspend fun getFirstAccount(): ItsMeAccount?

    @Query("UPDATE accounts2 SET status = :accountStatus WHERE accountId = :id")
    suspend fun updateAccountStatus(id: String, accountStatus: SessionStatus)

    /**
     * Removes every account row in one statement, whatever its status.
     */
    @Query("DELETE FROM accounts2")
    suspend fun deleteAllAccounts()

    /**
     * Matches rows by primary key and returns how many were deleted; rows already gone add zero to
     * the count.
     */
    @Delete
    suspend fun deleteAccounts(vararg totps: ItsMeAccount): Int

    @Query("UPDATE accounts2 SET last_used = :value WHERE accountId = :id")
    suspend fun updateLastUsed(id: String, value: Long)

    /**
     * A null profile is written as SQL NULL, because the profile converter maps null to null.
     */
    @Query("UPDATE accounts2 SET profile = :userProfileResponse WHERE accountId = :id")
    suspend fun updateProfile(id: String, userProfileResponse: UserProfileResponse?)


    @Delete
    suspend fun deleteAccount(account: ItsMeAccount)


    @Query("SELECT COUNT(*) FROM accounts2")
    suspend fun getAccountCount(): Int
}
