/*
 * Date helpers around Gson's ISO8601Utils. formatDate renders a date in the default time zone.
 * getCurrentTime2 shifts the current epoch time by the local zone and DST offsets, and toDate
 * falls back to that shifted time when given null.
 */
package app.util2

import com.google.gson.internal.bind.util.ISO8601Utils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateFormatter {

    /**
     * Created once when the object loads, so getCalendarTimeMillis returns that fixed instant
     * rather than the current time.
     */
    private val calendar = Calendar.getInstance()

    private fun getTimeZoneOffset(): Int {
        val tz = Calendar.getInstance()
        return tz.get(Calendar.ZONE_OFFSET) + tz.get(Calendar.DST_OFFSET)
    }

    /**
     * See: Gson ISO8601Utils
     */
    fun formatDate(date: Date): String {
        return ISO8601Utils.format(date, false, TimeZone.getDefault())
    }

    fun getCurrentTime2(): Date {
        val offset = getTimeZoneOffset().toLong()
        // For example, with a +1 h zone and +1 h DST, the offset is 7,200,000 ms, so the returned
        // Date is two hours ahead of the true instant.
        val date = Date(System.currentTimeMillis() + offset)
        return date
    }

    fun getCurrentTimeString(): String {
        // The one-argument format prints in UTC with a Z suffix, so the shifted value shows local
        // wall-clock digits marked as UTC.
        return ISO8601Utils.format(getCurrentTime2())
    }

    fun getCalendarTimeMillis(): Long {
        return calendar.timeInMillis
    }

    fun formatTimestamp(date: Long?): String {
        // Null formats epoch 0 and never reaches toDate's current-time fallback.
        return if (date != null)
            DateFormatter.formatDate(DateFormatter.toDate(date))
        else
            DateFormatter.formatDate(DateFormatter.toDate(0))
    }

    fun toDate(time: Long?): Date {
        return if (time != null) Date(time) else getCurrentTime2()
    }
}
