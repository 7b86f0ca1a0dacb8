package log.format

import app.totp.convert.InternalLogEntity
import java.text.SimpleDateFormat
import logs.InternalLogEntry
import app.logging.Logger

class LogEntryMapper(private val simpleDateFormat: SimpleDateFormat) {
   fun toLogEntry(entity: InternalLogEntity): InternalLogEntry {
        var time = "-"
        try {
            // On a format failure the time stays "-" and the entry is still built.
            time = simpleDateFormat.format(entity.timestamp)
        } catch (e: Exception) {
            Logger.d(e, "Internal log time format failed")
        }
        // A missing log id maps to -1.
        return InternalLogEntry(entity.logId ?: -1L, time, entity.message)
    }

    companion object
}
