package app.mapping

import app.model.LocationRecord as LocationEntity
import telemetry.LocationRecord

object LocationListMapper {

    /**
     * The argument order differs between the two types: here accuracy comes last, after created.
     */
    fun toLocation(input: LocationEntity): LocationRecord =
        LocationRecord(input.getLatitude(), input.getLongitude(), input.getCreated(), input.getAccuracy())
            .also { it.metadata = input.getMetadata() }

    fun toLocationList(input: List<LocationEntity>): List<LocationRecord> = input.map { toLocation(it) }

    fun toLocationShifted(input: LocationRecord): LocationEntity =
        LocationEntity(input.latitude, input.longitude, input.accuracy).also { out ->
            out.setMetadata(input.metadata)
            // With a null timestamp, setCreated is skipped and the entity keeps its own value.
            input.timestamp?.let { out.setCreated(it) }
        }
}
