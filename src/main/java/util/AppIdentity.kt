package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time stamps the app sends to its server: ISO-8601 in UTC.
 */
object AppIdentity {
    private const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe. The literal 'Z' is
     * only right because the zone is set to UTC.
     */
    fun timestamp(): String = SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())

    /**
     * Same text as timestamp().
     */
    fun getTimestampToNow(): String = timestamp()
}
