/*
 * Suspend contract for reading, counting and clearing stored log entries.
 */
package app.log.data

import security.InternalLog

interface LogDataSource {
    suspend fun getLogs(): List<InternalLog>
    suspend fun getCount(): Int
    suspend fun clearLogs()
}
