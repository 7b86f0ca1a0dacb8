/*
 * Maps sensor categories to Android sensor type constants; UNKNOWN and KALMAN have no constant, so
 * sensor returns null for them.
 */
package sensors

import android.hardware.Sensor

enum class SensorType(private val sensorType: Int?) {
    UNKNOWN(null),
    ACCELEROMETER(Sensor.TYPE_ACCELEROMETER),
    GYROSCOPE(Sensor.TYPE_GYROSCOPE),
    MAGNETIC(Sensor.TYPE_MAGNETIC_FIELD),
    KALMAN(null);

    val sensor: Int? get() {
        return sensorType
    }
}
