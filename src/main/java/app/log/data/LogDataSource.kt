package app.log.data

import app.log.model.InternalLogEntry

/**
 * All members suspend, so callers need a coroutine.
 */
interface LogDataSource {
    suspend fun getLogs(): List<InternalLogEntry>
    suspend fun getCount(): Int
    suspend fun clearLogs()
}
