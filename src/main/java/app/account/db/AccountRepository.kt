package app.account.db

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.database.ItsMeSdkDatabase
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import app.pairing.model.SessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * AccountRepository
 *
 * A repository class for managing and accessing account-related data from the
 * database. It encapsulates interactions with the AccountDao2, provides functions
 * for CRUD operations on accounts, and supports asynchronous operations using
 * Kotlin coroutines.
 *
 */
object AccountRepository {

    /**
     * Set only by initDatabase; any call made before it throws
     * UninitializedPropertyAccessException, including the non-suspending observe functions.
     */
    private lateinit var itsMeAccountDao: AccountDao2

    // Get all accounts of current user
    suspend fun getAllAccounts(): List<ItsMeAccount> {
        // Each DAO call runs on the IO dispatcher so callers on the main thread never block on
        // database work.
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.getAccounts()
        }
    }

    suspend fun countAccounts(): Int {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.getAccountCount()
        }
    }

    // Insert a new account to the database
    suspend fun insertAccount(item: ItsMeAccount) {
        withContext(Dispatchers.IO) {
            itsMeAccountDao.insertAccount(item)
        }
    }

    suspend fun deleteAccounts(items: Array<ItsMeAccount>) : Int {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.deleteAccounts(*items)
        }
    }

    // Delete all account of current user
    suspend fun deleteAllAccounts() {
        withContext(Dispatchers.IO) {
            itsMeAccountDao.deleteAllAccounts()
        }
    }

    // Get a specific account by (pairing uuid)
    suspend fun getAccountById(id: String) : ItsMeAccount? {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.getAccount(id)
        }
    }

    suspend fun getFirstAccount() : ItsMeAccount? {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.getFirstAccount()
        }
    }

    /**
     * Must run before any other member is used. A later call replaces the DAO, and every call
     * after that goes to the new database.
     */
    fun initDatabase(database: ItsMeSdkDatabase) {
        this.itsMeAccountDao = database.getAccountDao()
    }

    /**
     * @see AccountDao2.observeAccounts
     */
    fun observeAccounts(): Flow<List<ItsMeAccount>> {
        // Not wrapped in withContext because building the Flow does no database work here; which
        // thread it runs on is left to the DAO and the collector.
        return itsMeAccountDao.observeAccounts()
    }

    /**
     * @see AccountDao2.observeAccount
     */
    fun observeFirstAccount(): Flow<ItsMeAccount?> {
        // Nullable element type, so collectors must handle a null emission.
        return itsMeAccountDao.observeAccount()
    }

    /**
     * @see AccountDao2.deleteAccount
     */
    suspend fun deleteAccount(account: ItsMeAccount) {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.deleteAccount(account)
        }
    }


    // update the account (last_modified) field
    suspend fun updateLastModified(pairingUId: String, lastModified: Long) {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.updateLastUsed(pairingUId, lastModified)
        }
    }

    /**
     * The whole response object is handed to the DAO; which fields are written is decided there.
     */
    suspend fun updateProfile(id: String,userProfileResponse: UserProfileResponse) {
        withContext(Dispatchers.IO) {
            itsMeAccountDao.updateProfile(id, userProfileResponse)
        }
    }

    // update the account (status) field
    suspend fun updateStatus(pairingUId: String, accountStatus: SessionStatus) {
        return withContext(Dispatchers.IO) {
            itsMeAccountDao.updateAccountStatus(pairingUId, accountStatus)
        }
    }
}
