/*
 * Wraps the Room account store and the watch's sync request behind one object. Reads come back as
 * LiveData straight from the DAO. Every write and the sync request are queued on one background
 * thread, so callers never block and tasks run in the order submitted. The sync request sends the
 * data version kept in WearPreferences to each connected node.
 */
package secureauth.android.token.repository

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Wearable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import secureauth.android.token.common.wear.WearableSenderServiceHelper
import secureauth.android.token.repository.dao.AccountDao
import secureauth.android.token.repository.db.WearDatabase
import secureauth.android.token.repository.model.Account
import timber.log.Timber

/**
 * Repository class that handles all interaction with data layer.
 */
class WearRepository(application: Application) {

    /**
     * Room refreshes this LiveData after each write to the table, so callers observe it instead of
     * reloading.
     */
    private val allAccounts: LiveData<List<Account>>
    private val executorService: ExecutorService
    private val accountDao: AccountDao

    init {
        val accountDb: WearDatabase = WearDatabase.getDatabase(application)
        accountDao = accountDb.accountDao()
        allAccounts = accountDb.accountDao().getAllAccounts()
        // One worker runs tasks in submission order, so deleteAllAccounts followed by
        // insertAllAccount always empties the table before the new list lands.
        executorService = Executors.newSingleThreadExecutor()
    }

    /**
     * Gets the list of active accounts.
     */
    fun getAllAccounts(): LiveData<List<Account>> {
        return this.allAccounts
    }

    /**
     * Deletes all accounts associated with device.
     */
    fun deleteAllAccounts() {
        // Each write method returns before its task has run.
        executorService.execute {
            accountDao.deleteAll()
        }
    }

    /**
     * Inserts account to the database.
     */
    fun insertAccount(account: Account) {
        executorService.execute {
            accountDao.insert(account)
        }
    }

    /**
     * Inserts list of accounts to the database.
     */
    fun insertAllAccount(accountList: List<Account>) {
        executorService.execute {
            accountDao.insertAll(accountList)
        }
    }

    /**
     * Asks every connected node to sync its accounts, sending the locally stored data version.
     */
    fun fetchAccounts(applicationContext: Context?) {
        executorService.execute {
            try {
                // applicationContext must be non-null, or the !! throws inside the worker task.
                val nodeListTask = Wearable.getNodeClient(applicationContext!!).connectedNodes
                // Blocking is acceptable only because this runs on the worker, since Tasks.await
                // throws on the main thread.
                val nodes = Tasks.await(nodeListTask)
                val bundle = Bundle().apply {
                    // A version that was never saved reads as -1.
                    putLong("data_version", getDataVersion(applicationContext))
                }
                // With no connected node, nothing is sent.
                for (node in nodes) {
                    WearableSenderServiceHelper.sendMessage(
                        applicationContext, node.id, "/sync_accounts",
                        bundle
                    )
                }
            } catch (ex: ExecutionException) {
                // A failed lookup is only logged, with no message sent and no retry.
                Timber.e("Execution error: $ex")
            } catch (ex: InterruptedException) {
                Timber.e("Interrupted exception: $ex")
            }
        }
    }

    companion object {

        /**
         * Each call builds a new wrapper over the same private preferences file, so the stored
         * version persists.
         */
        fun saveDataVersion(context: Context, version: Long) {
            WearPreferences.getInstance(context).saveDataVersion(version)
        }

        fun getDataVersion(context: Context): Long {
            return WearPreferences.getInstance(context).getDataVersion()
        }

    }

}
