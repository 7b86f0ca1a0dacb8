/*
 * Writes log messages to the database's log table off the main thread and keeps that table
 * bounded. init must run before logMessage, and AppDatabase.getInstance calls it.
 */
package com.soldenix.common.database

import android.content.Context
import app.totp.convert.InternalLogEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object InternalLogStore {

    private lateinit var database: AppDatabase
    private val scope = MainScope()

    // Drops the oldest entries once the log has grown to 10,000 rows.
    private fun trimLogs() {
        scope.launch(Dispatchers.IO) {
            if (database.getLogDao().getCount() >= 10_000) {
                database.getLogDao().deleteOldest(100)
            }
        }
    }

    fun init(context: Context) {
        database = AppDatabase.getInstance(context)!!
    }

    fun logMessage(message: String) {
        scope.launch(Dispatchers.IO) {
            database.getLogDao().add(
                InternalLogEntity(
                    message = message,
                )
            )
            // The size check runs after every insert, in its own IO coroutine.
            trimLogs()
        }
    }
}
