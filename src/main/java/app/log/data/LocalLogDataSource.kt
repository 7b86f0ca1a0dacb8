/*
 * Serves log entries from InternalLogSource in reversed order and counts them through the same
 * source. Clearing works on a different store: it deletes the files in the app's external files
 * logs directory, on the IO dispatcher.
 */
package app.log.data

import android.app.Application
import app.log.InternalLogSource
import security.InternalLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class LocalLogDataSource(
    private val repository: InternalLogSource,
    private val application: Application
) : LogDataSource {

    override suspend fun getLogs(): List<InternalLog> {
        // The entry the source returns last comes first here.
        return repository.getEntries().reversed()
    }

    override suspend fun getCount(): Int {
        return repository.getEntryCount()
    }

    override suspend fun clearLogs() {
        withContext(Dispatchers.IO) {
            val directory = File("/storage/emulated/0/Android/data/${application.packageName}/files/logs")
            // listFiles gives null if the directory is missing or unreadable, and then nothing is
            // deleted. Subdirectories and their contents are kept.
            directory.listFiles()?.forEach { file ->
                if (!file.isDirectory) {
                    file.delete()
                }
            }
        }
    }
}
