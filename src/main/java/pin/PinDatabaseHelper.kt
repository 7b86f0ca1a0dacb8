/*
 * Gives the base database helper the table name Pin.
 */
package pin

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper

class PinDatabaseHelper(context: Context) : BaseDatabaseHelper(context) {

    override fun getTableName(): String = "Pin"
}
