package app.logging2

import android.util.Log
import com.bravora.android.sdk.api.models.LogLevel
import com.soldenix.common.database.InternalLogStore
import logcat.LogcatWriter
import app.logging.Logger

/**
 * A tree that uses the log level to filter out certain messages from being logged to LogCat
 * A MINIMAL level is required to log an error (log. e ) to logcat.
 * A VERBOSE level is required to log verbose, info, warning and error messages to LogCat
 * Every message is written to the internal log, whatever the log level
 */
class LogLevelGatedTree(private val logLevelProvider: () -> LogLevel?) : Logger.LogTree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        // write to internal log regardless of log level
        InternalLogStore.logMessage(message)

        // The level is read again on every message, so a level change takes effect at once; a null
        // or any other level suppresses all LogCat output.
        when (logLevelProvider()) {
            LogLevel.MINIMAL   -> { logErrorToLogcat(priority, tag, message, t) }
            LogLevel.VERBOSE -> { logWithPriority(priority, tag, message, t) }
            else -> {  }// do nothing
        }
    }

    /**
     * Under MINIMAL, only ERROR priority reaches LogCat; every other priority is dropped.
     */
    private fun logErrorToLogcat(
        priority: Int,
        tag: String?,
        message: String,
        @Suppress("UNUSED_PARAMETER") t: Throwable?
    ) {
        when (priority){
            Log.ERROR -> LogcatWriter.error(tag, message)
        }
    }

    private fun logWithPriority(
        priority: Int,
        tag: String?,
        message: String,
        @Suppress("UNUSED_PARAMETER") t: Throwable?
    ) {
        // DEBUG and ASSERT priorities match no branch, so they never reach LogCat even at VERBOSE.
        when(priority){
            Log.VERBOSE -> LogcatWriter.verbose(tag, message)
            Log.INFO -> LogcatWriter.info(tag, message)
            Log.WARN -> LogcatWriter.warn(tag, message)
            Log.ERROR -> LogcatWriter.error(tag, message)
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun createStackElementTag(element: StackTraceElement): String? {
        // The tag reads line, file, then method; a line 42 in Foo.kt in run gives "42_Foo.kt_run".
        return "${element.lineNumber}_${element.fileName}_${element.methodName}"
    }
}
