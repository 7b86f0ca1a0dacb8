/*
 * Holds the account DAO in a singleton. initDao must run before allAccounts is read, or the
 * lateinit field throws. Each read of allAccounts queries the DAO again.
 */
package account.migration

import com.branonor.authenticate.db.AuthenticateDatabase
import com.branonor.authenticate.db.entities.TransitionAccount
import dao.AccountDao2

object TransitionAccountRepository {
    private lateinit var transitionAccountDao: AccountDao2

    val allAccounts: List<TransitionAccount> get() = transitionAccountDao.getAll()

    fun initDao(database: AuthenticateDatabase) {
        transitionAccountDao = database.accountDao()
    }
}
