package sensordata

import android.hardware.SensorEvent

/**
 * One sensor event with its values and the sensor kind's name.
 */
class SensorReading(val event: SensorEvent, val values: FloatArray?, val type: String)
