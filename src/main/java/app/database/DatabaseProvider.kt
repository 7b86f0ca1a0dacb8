/*
 * Gives callers the database from AppDatabase.getInstance and the log store taken from it.
 */
package app.database

import android.content.Context

import com.soldenix.common.database.AppDatabase

import app.storage.LogStore

object DatabaseProvider {

    fun getDatabase(context: Context): AppDatabase {
        // The non-null assertion throws NullPointerException if getInstance returns null.
        return AppDatabase.getInstance(context)!!
    }

    fun getDao(context: Context): LogStore {
        return getDatabase(context).getLogDao()
    }
}
