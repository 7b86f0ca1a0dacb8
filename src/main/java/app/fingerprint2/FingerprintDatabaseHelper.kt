/*
 * Points the shared database helper at the table named Fingerprint.
 */
package app.fingerprint2

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper

class FingerprintDatabaseHelper(context: Context) : BaseDatabaseHelper(context) {
    override fun getTableName() = "Fingerprint"
}
