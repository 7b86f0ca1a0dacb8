package time

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * A point in time as the server writes it in logs and transactions (ISO-8601; a time without an
 * offset is read as UTC).
 */
class LogDateTime private constructor(private val epochMillis: Long) : Comparable<LogDateTime> {

    /**
     * timeMillis, timeMillis() and toEpochMillis() all return the same value.
     */
    val timeMillis: Long
        get() = epochMillis

    fun timeMillis(): Long = epochMillis

    fun toEpochMillis(): Long = epochMillis

    override fun compareTo(other: LogDateTime): Int = epochMillis.compareTo(other.epochMillis)

    /**
     * Equality and hash use only the millis, consistent with compareTo. Texts with different
     * offsets for the same instant are equal.
     */
    override fun equals(other: Any?): Boolean = other is LogDateTime && other.epochMillis == epochMillis

    override fun hashCode(): Int = epochMillis.hashCode()

    /**
     * Always printed in UTC, whatever offset the text was parsed with.
     */
    override fun toString(): String = Instant.ofEpochMilli(epochMillis).toString()

    companion object {
        fun fromMillis(millis: Long): LogDateTime = LogDateTime(millis)

        fun parse(text: String): LogDateTime {
            val value = text.trim()
            // Tried in this order: with an offset, then as an instant, then without an offset as
            // UTC. If the last also fails, its DateTimeParseException reaches the caller.
            val millis = runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
                .recoverCatching { Instant.parse(value).toEpochMilli() }
                .getOrElse { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli() }
            return LogDateTime(millis)
        }
    }
}
