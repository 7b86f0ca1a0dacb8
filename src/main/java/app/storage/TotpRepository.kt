/*
 * Declares TOTP storage where reads, watching and counting return RxJava types and writes are
 * plain calls.
 */
package app.storage

import com.soldenix.common.model.Totp
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * TOTP data access including storing and fetching.
 */
interface TotpRepository {
    fun watchAll(): Flowable<List<Totp>>
    fun watchAllEntries(): Flowable<List<Totp>>
    fun countAll(): Single<Int>
    fun insert(totp: Totp)
    fun deleteAll(vararg totps: Totp)
    fun getByAccountId(id: String): Single<List<Totp>>
    fun update(totp: Totp)
    fun deleteById(id: String)
    fun deleteByPairingUid(accountPairingUid: String)
    /**
     * The only member exposed as a coroutine Flow rather than an RxJava type.
     */
    fun watchAllFlow(): kotlinx.coroutines.flow.Flow<List<Totp>>
    fun watchAllChanges(): Flowable<List<Totp>>
}
