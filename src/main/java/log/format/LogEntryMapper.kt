/*
 * Maps an internal log entity to a display record, formatting its timestamp with the supplied date
 * format.
 */
package log.format

import app.totp.convert.InternalLogEntity
import java.text.SimpleDateFormat
import security.InternalLog
import app.logging.Logger

class LogEntryMapper(private val simpleDateFormat: SimpleDateFormat) {
   fun toLogEntry(entity: InternalLogEntity): InternalLog {
        // Stays "-" if formatting throws, and the failure is only logged.
        var time = "-"
        try {
            time = simpleDateFormat.format(entity.timestamp)
        } catch (e: Exception) {
            Logger.d(e, "Internal log time format failed")
        }
        // A null id becomes -1.
        return InternalLog(entity.id ?: -1L, time, entity.message)
    }

    companion object
}
