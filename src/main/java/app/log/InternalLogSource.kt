package app.log

import security.InternalLog

/**
 * Abstraction for retrieving internal log data from the local storage.
 */
interface InternalLogSource {

    /**
     * Gets the number of entries stored in the internal log.
     */
    suspend fun getEntryCount(): Int

    /**
     * Returns all log entries stored in the internal log.
     */
    suspend fun getEntries(): List<InternalLog>
}
