/*
 * The base record that every telemetry class here extends, holding a mutable timestamp and
 * optional metadata.
 */
package telemetry

open class Record (var metadata: String? = null, var timestamp: String?) {
}
