package app.time

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * SimpleDateFormat is not thread-safe, so callers get a fresh instance per call instead of a
 * shared one.
 */
object TimestampFormatter {
    
    /**
     * Create a new SimpleDateFormat instance for timestamp formatting.
     * Format: dd/MM/yyyy HH:mm:ss.SSS
     */
    fun createFormatter(): SimpleDateFormat {
        return SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault())
    }
}
