package secureauth.android.token.repository.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import secureauth.android.token.repository.model.Account

/**
 * Class that handles DB operations on Account repository.
 */
@Dao
interface AccountDao {

    /**
     * Removes all accounts from repository.
     */
    @Query("DELETE FROM account_table")
    fun deleteAll()

    /**
     * Removes specific account associated with AccountName.
     */
    @Query("DELETE FROM account_table WHERE acc_name = :accName")
    fun deleteAccount(accName: String)

    /**
     * Inserts single [Account] into database.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(account: Account)

    /**
     * Inserts all [Account] list into database.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(accounts: List<Account>)

    /**
     * Gets all [Account] objects from database as the LiveData.
     */
    @Query("SELECT * from account_table ORDER BY pos")
    fun getAllAccounts(): LiveData<List<Account>>

}
