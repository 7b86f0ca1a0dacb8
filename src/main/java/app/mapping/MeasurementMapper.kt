package app.mapping

import app.model.EventRecord
import telemetry.BatteryRecord

object MeasurementMapper {

    fun toMeasurementShifted(input: BatteryRecord): EventRecord =
        EventRecord(input.scale, input.level).also { out ->
            out.setMetadata(input.metadata)
            // A null timestamp skips setCreated, keeping the record's own value.
            input.timestamp?.let { out.setCreated(it) }
        }
}
