/*
 * Wraps the Totp DAO for callers by running writes on background threads and passing the DAO's
 * observable queries through unchanged. database is set by init, which AppDatabase.getInstance
 * calls, so every method needs getInstance to have run first. Each write method either returns an
 * RxJava stream that the caller must subscribe to, or subscribes itself and returns without
 * waiting for the write.
 */
package com.soldenix.common.database

import android.content.Context
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.model.Totp
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

object TotpStore {

    private lateinit var database: AppDatabase

    fun init(context: Context) {

        database = AppDatabase.getInstance(context)!!
    }

    fun saveTotp(totp: Totp) {

        saveTotpObservable(totp).subscribe()
    }

    fun saveTotpObservable(totp: Totp): Observable<Unit> {

        // subscribeOn puts the insert on the io scheduler wherever it sits in the chain, and
        // observeOn delivers the result on the main thread.
        return Observable.fromCallable { database.TotpDao().insert(totp) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun observeTotps(): Flowable<List<Totp>> {

        return database.TotpDao().watchAllEntries()
    }

    fun observeTotpsFlow(): Flow<List<Totp>> {

        return database.TotpDao().watchAllFlow()
    }

    fun observeTotpsList(): Flowable<List<Totp>> {

        return database.TotpDao().watchAllChanges()
    }

    fun observeTotpsByOrder(): Flowable<List<Totp>> {

        return database.TotpDao().watchAll()
    }

    fun updateTotp(totp: Totp) {

        Completable.fromCallable { database.TotpDao().update(totp) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun removeByPairingUid(accountPairingUid: String) {
        // Each call creates a new scope, so the caller cannot cancel the delete.
        CoroutineScope(Dispatchers.IO).launch {
            database.TotpDao().deleteByPairingUid(accountPairingUid)
        }
    }

    fun observeTotpById(id: String): io.reactivex.Single<List<Totp>> {

        return database.TotpDao().getByAccountId(id)
    }

    fun clearTotpDatabase() {

        // clearAllTables empties every table in the database, including the log table, not only
        // Totp.
        Observable.fromCallable { database.clearAllTables() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun countTotps(): Observable<Int> {

        return database.TotpDao().countAll().toObservable()
    }

    /**
     * Returns immediately; the delete runs on the io scheduler.
     */
    fun deleteTotpsInBackground(vararg totps: Totp): Disposable {

        return deleteTotps(*totps)
            .subscribe()
    }

    fun deleteTotpForWorkstation(workstation: WorkstationResponse) {
        Completable.fromCallable { database.TotpDao().deleteById(workstation.encodedTotpId()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Nothing runs until the returned Completable is subscribed to, and deleteTotpsInBackground
     * does that subscribing.
     */
    fun deleteTotps(vararg totps: Totp): Completable {

        return Completable.fromCallable { database.TotpDao().deleteAll(*totps) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

}
