/*
 * A named count whose creation time defaults to DateFormatter's current time string.
 */
package telemetry

import app.util2.DateFormatter

class CountRecord(val count: Int = 0, val name: String = "", val created: String? = DateFormatter.getCurrentTimeString()): Record(timestamp = created) {}
