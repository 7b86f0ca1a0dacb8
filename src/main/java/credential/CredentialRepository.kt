/*
 * Wraps the database's credential DAO in a process-wide singleton. init must run before any other
 * call, because every method reads the lateinit database. Lookups hand back the DAO's Single
 * unchanged. Saves wrap the insert in a Callable, run it on the IO scheduler and only log
 * failures, so callers get no signal when a save completes.
 */
package credential

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.content.Context
import android.util.Log
import com.bravora.fidoandroidclient.database.AppDatabase
import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.Callable

object CredentialRepository {

    private lateinit var database: AppDatabase

    fun init(context: Context) {
        // The !! throws if getDatabase returns null, and database then stays uninitialised.
        database = AppDatabase.getDatabase(context)!!
    }

    fun findCredentials(rpId: String, username: String) : Single<List<FidoCredential>> {
        return database.getDao()!!.findCredentials(rpId, username)
    }

    fun saveToken(fido2Credential: FidoCredential) {
        // The subscription is not kept. observeOn moves only the empty success handler and the
        // error log to the main thread.
        Observable.fromCallable(SaveTask(fido2Credential))
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe({ }, { e -> Log.e("CredentialRepository", "Failed to save credential", e) })
    }

    fun saveTokens(vararg totps: FidoCredential) {
        // The spread passes the varargs through unchanged, so one call inserts the whole batch.
        Completable.fromCallable(SaveAllTask(*totps))
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe({ }, { e -> Log.e("CredentialRepository", "Failed to save credentials", e) })
    }

    private class SaveTask(private val credential: FidoCredential) : Callable<Unit> {
        override fun call() {
            // Runs on the IO scheduler thread, because subscribeOn above places it there.
            database.getDao()!!.insert(credential)
        }
    }

    private class SaveAllTask(private vararg val credentials: FidoCredential) :
        Callable<Unit> {
        override fun call() {
            database.getDao()!!.insertAll(*credentials)
        }
    }

}
