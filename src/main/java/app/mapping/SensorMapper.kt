package app.mapping

import app.model.WifiRecord
import telemetry.SsdiRecord

object SensorMapper {

    fun toSensorList(input: List<WifiRecord>): List<SsdiRecord> =
        input.map { SsdiRecord(it.getSsdi(), it.getCreated()).also { out -> out.metadata = it.getMetadata() } }

    fun toSensorShifted(input: SsdiRecord): WifiRecord =
        WifiRecord(input.ssdi).also { out ->
            out.setMetadata(input.metadata)
            // With a null timestamp, setCreated is skipped and the record keeps its own value.
            input.timestamp?.let { out.setCreated(it) }
        }
}
