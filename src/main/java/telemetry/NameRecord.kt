/*
 * A single name sample, whose time is passed on as the Record timestamp.
 */
package telemetry

class NameRecord(val name: String, @Transient val time: String?): Record(timestamp = time)
