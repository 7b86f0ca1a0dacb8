/*
 * A single SSDI string sample, whose time is passed on as the inherited Record timestamp.
 */
package telemetry

class SsdiRecord(val ssdi: String, @Transient val time: String?): Record(timestamp = time)
