package datastore

import io.reactivex.Observable
import java.util.UUID
import telemetry.BatteryRecord
import telemetry.CountRecord
import telemetry.LocationRecord
import telemetry.NameRecord
import telemetry.ReadingRecord
import telemetry.SsdiRecord

/**
 * Storage for collected records. Readings are handed out in batches under an id; deleting a batch
 * by that id removes exactly the rows it held. The catchers store through the save names.
 */
interface DataStore {
    fun getLocations(): Observable<LocationRecord>
    fun getStatistics(): Observable<List<CountRecord>>
    /**
     * Each pair is a batch id with its rows. Deleting by that id removes exactly those rows.
     */
    fun getWifiBatches(): Set<Pair<UUID, List<SsdiRecord>>>
    fun getSensorBatches(): Set<Pair<UUID, List<ReadingRecord>>>
    fun getLocationBatches(): Set<Pair<UUID, List<LocationRecord>>>
    fun deleteWifis(uuid: UUID)
    fun deleteLocations(uuid: UUID)
    fun deleteSensors(uuid: UUID)
    fun getLocationCount(): Observable<Int>
    fun insertEvent(value: NameRecord)
    fun insertWifi(value: SsdiRecord)
    fun insertSensor(value: ReadingRecord)
    fun insertConnection(value: BatteryRecord)
    fun insertLocation(value: LocationRecord)
    fun clearAll(): Boolean

    /**
     * The names are paired: battery records go through insertConnection and names through
     * insertEvent.
     */
    fun saveBattery(value: BatteryRecord) = insertConnection(value)
    fun saveName(value: NameRecord) = insertEvent(value)
    fun saveLocation(value: LocationRecord) = insertLocation(value)
    fun saveReading(value: ReadingRecord) = insertSensor(value)
    fun saveSsdi(value: SsdiRecord) = insertWifi(value)
}
