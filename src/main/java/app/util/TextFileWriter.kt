package app.util

import android.content.Context
import app.logging.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TextFileWriter(private val fileName: String, private val directory: String?) {

    /**
     * Writes the given [text] to a text file, with the filename that was set upon instantiating
     * this class.
     *
     * If a non-empty [directory] was set upon instantiating, this will write to the given
     * directory. If not, it will write to the default application directory.
     *
     * @param text the text to write to the file
     * @param context used to obtain the default directory for writing
     *
     * @return [File] if writing is successful, null if not
     */
    suspend fun writeText(text: String, context: Context): File? {
        // File I/O runs on the IO dispatcher, so callers may suspend from the main thread.
        return withContext(Dispatchers.IO) {
            var file: File? = null

            try {
                // A null or empty directory falls back to the app's files directory. For example,
                // "logs" with "a.txt" gives "logs/a.txt", which resolves against the process
                // working directory because it is relative.
                val fileIdentifier = directory.run {
                    if (directory.isNullOrEmpty()) {
                        context.filesDir.absolutePath
                    } else {
                        directory
                    }
                } + File.separator + fileName
                val newFile = File(fileIdentifier)

                // This replaces any existing content of the file.
                newFile.writeText(text = text)
                file = newFile

            } catch (e: Exception) {
                Logger.d(e, "File cannot be written, cause :${e.localizedMessage}")
            }

            file
        }
    }

}
