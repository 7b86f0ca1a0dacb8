/*
 * Reads stored internal log rows from LogStore on the IO dispatcher, converting each row to an
 * InternalLog with LogEntryMapper, while the count comes straight from the store.
 */
package app.log

import app.storage.LogStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import security.InternalLog
import log.format.LogEntryMapper

class InternalLogRepository(
    private val internalLogMapper: LogEntryMapper,
    private val internalLogDao: LogStore,
) : InternalLogSource {

    override suspend fun getEntries(): List<InternalLog> = withContext(Dispatchers.IO) {
        internalLogDao.getAll().map { internalLogMapper.toLogEntry(it) }
    }

    override suspend fun getEntryCount(): Int = withContext(Dispatchers.IO) { internalLogDao.getCount() }
}
