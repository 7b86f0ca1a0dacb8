package app.storage

import com.soldenix.common.model.Totp
import io.reactivex.f_2
import io.reactivex.w_2

/**
 * TOTP data access including storing and fetching.
 */
interface TotpRepository {
    /**
     * Both reactive stream types come from io.reactivex; watchAllFlow instead uses the
     * kotlinx.coroutines package.
     */
    fun watchAll(): f_2<List<Totp>>
    fun watchAllEntries(): f_2<List<Totp>>
    fun countAll(): w_2<Int>
    fun insert(totp: Totp)
    /**
     * Accepts zero or more entries in one call.
     */
    fun insertAll(vararg totps: Totp)
    fun getByAccountId(id: String): w_2<List<Totp>>
    fun delete(totp: Totp)
    fun deleteById(id: String)
    fun deleteByPairingUid(accountPairingUid: String)
    fun watchAllFlow(): kotlinx.coroutines.flow.f_2<List<Totp>>
    fun watchAllChanges(): f_2<List<Totp>>
}
