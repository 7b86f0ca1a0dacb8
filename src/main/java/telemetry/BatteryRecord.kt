/*
 * A battery scale and level sample; its time is stored as the Record timestamp.
 */
package telemetry

class BatteryRecord(val scale: Int, val level: Int, @Transient val time: String?): Record(timestamp = time)
