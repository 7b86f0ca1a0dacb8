package formatting

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Uses the default time zone and locale. Each call builds its own formatter, so calls share no
 * SimpleDateFormat state.
 */
fun formatMillis(millis: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
