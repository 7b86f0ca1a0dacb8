/*
 * A three-axis reading of a given type; z may be null, and time becomes the timestamp.
 */
package telemetry

class ReadingRecord (val x: Float, val y: Float, val z: Float?, val type: String, @Transient val time: String?):
	Record(timestamp = time) {
}
