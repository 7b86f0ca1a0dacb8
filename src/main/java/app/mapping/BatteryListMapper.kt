package app.mapping

import app.model.SensorRecord
import telemetry.ReadingRecord

object BatteryListMapper {

    fun toBatteryList(input: List<SensorRecord>): List<ReadingRecord> =
        input.map {
            // Metadata is set after construction because the constructor does not take it.
            ReadingRecord(it.getX(), it.getY(), it.getZ(), it.getType(), it.getCreated())
                .also { out -> out.metadata = it.getMetadata() }
        }

    fun toBatteryShifted(input: ReadingRecord): SensorRecord =
        SensorRecord(input.x, input.y, input.z, input.type).also { out ->
            out.setMetadata(input.metadata)
            // With a null timestamp, setCreated is skipped and the record keeps its own value.
            input.timestamp?.let { out.setCreated(it) }
        }
}
