package app.mapping

import app.model.ReadingRecord
import telemetry.NameRecord

object WifiMapper {

    fun toWifiShifted(input: NameRecord): ReadingRecord =
        ReadingRecord(input.name).also { out ->
            out.setMetadata(input.metadata)
            // A null timestamp skips setCreated, keeping the record's own value.
            input.timestamp?.let { out.setCreated(it) }
        }
}
