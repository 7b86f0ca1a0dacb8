/*
 * A latitude, longitude and optional accuracy sample, whose time becomes the Record timestamp.
 */
package telemetry

class LocationRecord(val latitude: Double, val longitude: Double, @Transient val time: String?, val accuracy: Float?): Record(timestamp = time)
