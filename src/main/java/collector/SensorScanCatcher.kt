/*
 * Stores each sampled sensor reading as a ReadingRecord with three axes. The event timestamp is
 * shifted by delta on every reading, whatever the anonymization settings. The domain object takes
 * values, type, the current time, and a JSON copy of the shifted event.
 */
package collector

import com.google.gson.Gson
import sensordata.SensorReading
import telemetry.ReadingRecord
import us.bravora.domain.sensor.DataSensor
import app.util2.DateFormatter

object SensorScanCatcher : CatcherBase<SensorReading>() {
    fun setActive(_active: Boolean) { super.setActiveFlag(_active) }
    private fun prepare(sensorReading: SensorReading): SensorReading = sensorReading

    override fun handleRaw(raw: SensorReading) {
        // Mutates the incoming event, so delta is applied once per handleRaw call. With delta 0
        // the time is unchanged.
        raw.event.let { data -> data.timestamp += delta }

        database.saveReading(
                prepare(raw).let {
                    DataSensor(
                            values = it.values,
                            type = it.type,
                            time = DateFormatter.getCurrentTimeString()
                    ).let {
                        // Serialized after the shift above, so the JSON shows the shifted
                        // timestamp.
                        it.raw = Gson().toJson(raw.event)
                        it.metadata = metadata

                        // Missing axes default to 0. For example, values [1.5, 2.0] give x 1.5, y
                        // 2.0 and z 0.0, and null values give all zeros.
                        ReadingRecord(
                                x = it.values?.getOrNull(0) ?: 0.0F,
                                y = it.values?.getOrNull(1) ?: 0.0F,
                                z = it.values?.getOrNull(2) ?: 0.0F,
                                type = it.type,
                                time = it.timestamp
                                                                )
                        .also{out: ReadingRecord -> out.metadata = it.metadata }
                    }
                }
        )
    }
}
