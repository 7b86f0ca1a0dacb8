/*
 * Runs a one-time migration on the IO dispatcher. It returns early when the completed flag is set
 * or the build is not an Authenticate build. Otherwise it initialises the key store, opens the
 * database, migrates preferences and then migrates accounts, in that order.
 */
package account.migration

import android.content.Context
import app.crypto.KeyStoreCrypto
import app.prefs.PreferenceMigrator
import com.branonor.authenticate.db.AuthenticateDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import migration.AccountMigrator
import prefs.AppPrefs

object AuthenticateMigration {
    suspend fun migrate(context: Context, isAuthenticateBuild: Boolean) {
        withContext(Dispatchers.IO) {
            if (AppPrefs.isAuthenticateMigrationCompleted || !isAuthenticateBuild) {
                return@withContext
            }

            KeyStoreCrypto.initKeyStore()

            AuthenticateDatabase.getDatabase(context)
            PreferenceMigrator().migrate(context)

            AccountMigrator.migrate()
        }
    }
}
