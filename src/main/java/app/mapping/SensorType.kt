package app.mapping

/**
 * Kind of data a statistics row counts.
 */
enum class SensorType {
    /**
     * Stored by name in CellRecord rows, so renaming a constant changes stored values.
     */
    LOCATION, WIFI, SENSOR
}
