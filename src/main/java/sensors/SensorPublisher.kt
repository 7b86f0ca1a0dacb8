/*
 * Listens to the device's accelerometer, gyroscope and magnetometer through SensorManager and
 * republishes each reading as a SensorReading on the publisher's stream. run registers this
 * listener for each available sensor, and halt unregisters them. onSensorChanged routes each event
 * by sensor type, keeps a copy of its values as the latest reading for that sensor, then publishes
 * it. A sensor the device lacks is null and is skipped both when registering and when
 * unregistering.
 */
package sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import sensordata.SensorReading
import us.bravora.domain.SolratoManagerScanner
import us.bravora.domain.SolratoPublisher

// todo: review this class
@Suppress("MemberVisibilityCanBePrivate")
class SensorPublisher(applicationContext: Context) :
    SolratoPublisher<SensorReading>(),
    SensorEventListener,
    SolratoManagerScanner<SensorReading> {

    /**
     * observePublisher() is called again on every read of this property.
     */
    override val observer: Observable<SensorReading> get() = observePublisher()

    override fun halt() {
        unregisterAll()
    }

    override fun run() {
        accelerometerSensor?.run {
            registerSensor(this)
        }
        gyroscopeSensor?.run {
            registerSensor(this)
        }
        magneticSensor?.run {
            registerSensor(this)
        }
    }

    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
        // Do something here if sensor accuracy changes
    }

    override fun onSensorChanged(event: SensorEvent) {
        dispatchSensorEvent(event)
    }

    private val sensorManager: SensorManager =
        applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // Latest values of each sensor
    @set:JvmName("assignMagneticValues") var magneticValues = FloatArray(3)
    @set:JvmName("assignAccelerometerValues") var accelerometerValues = FloatArray(3)
    @set:JvmName("assignGyroscopeValues") var gyroscopeValues = FloatArray(3)

    // Sensors to be used
    private val magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    /**
     * getDefaultSensor returns null when the device has no sensor of that type, which is why every
     * use of these fields is null-guarded.
     */
    private val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    private fun unregisterAll() {

        accelerometerSensor?.let {
            unregisterSensor(it)
        }
        gyroscopeSensor?.let {
            unregisterSensor(it)
        }
        magneticSensor?.let {
            unregisterSensor(it)
        }
    }

    private fun dispatchSensorEvent(event: SensorEvent) {
        // The values are cloned because the sensor framework may reuse SensorEvent objects, so the
        // stored latest values must not share the event's array.
        val sensorUpdate = event.values.clone()
        // Events are matched by sensor type, and an event of any other type is neither stored nor
        // published. For example, a TYPE_GYROSCOPE event reaches the third branch, because
        // SensorType.GYROSCOPE.sensor equals Sensor.TYPE_GYROSCOPE.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            setAccelerometerValues(sensorUpdate)
            publishEvent(
                event,
                SensorType.ACCELEROMETER.name
            )
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            setMagneticValues(sensorUpdate)
            publishEvent(
                event,
                SensorType.MAGNETIC.name
            )
        } else if (event.sensor.type == SensorType.GYROSCOPE.sensor) {
            setGyroscopeValues(sensorUpdate)
            publishEvent(
                event,
                SensorType.GYROSCOPE.name
            )
        }
    }

    private fun setAccelerometerValues(acceleration: FloatArray) {
        accelerometerValues = acceleration
    }

    private fun setMagneticValues(magnetic: FloatArray) {
        magneticValues = magnetic
    }

    private fun setGyroscopeValues(rotation: FloatArray) {
        gyroscopeValues = rotation
    }

    private fun publishEvent(event: SensorEvent, type: String) {
        // The type string is the SensorType constant name, for example "ACCELEROMETER".
        super.publishNext(SensorReading(event, event.values, type))
    }

    private fun registerSensor(sensor: Sensor) {
        // SENSOR_DELAY_UI asks for readings at a rate suited to user-interface updates, not the
        // fastest rate.
        sensorManager.registerListener(
            this, sensor,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun unregisterSensor(sensor: Sensor) {
        // Removes this listener for the given sensor only, so the other sensors stay registered.
        sensorManager.unregisterListener(this, sensor)
    }
}
