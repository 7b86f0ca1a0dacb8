package dao

import androidx.room.Dao
import androidx.room.Query
import com.branonor.authenticate.db.entities.TransitionAccount

/**
 * Reads the accounts table of the older token app's database.
 */
@Dao
interface AccountDao2 {
    /**
     * Rows come back in the order of their stored pos.
     */
    @Query("SELECT * FROM accounts ORDER BY pos")
    fun getAll(): List<TransitionAccount>
}
