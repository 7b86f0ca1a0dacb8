package app.mapping

import app.model.CellRecord
import telemetry.CountRecord

/**
 * Statistics rows: how many rows of one kind were sent and removed.
 */
object PeripheralMapper {

    fun toPeripheralList(input: List<CellRecord>): List<CountRecord> =
        input.map { CountRecord(it.getCount(), it.getName(), it.getCreated()).also { out -> out.metadata = it.getMetadata() } }

    /**
     * Stores the enum constant's name, so renaming a SensorType changes what new rows hold.
     */
    fun createPeripheral(count: Int, type: SensorType): CellRecord = CellRecord(count, type.name)
}
