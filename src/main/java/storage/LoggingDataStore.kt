package storage

import io.reactivex.Observable
import datastore.DataStore
import app.logging.Logger
import java.util.UUID
import telemetry.BatteryRecord
import telemetry.CountRecord
import telemetry.LocationRecord
import telemetry.NameRecord
import telemetry.ReadingRecord
import telemetry.SsdiRecord

/**
 * Implements DataStore without storing anything: each call only logs, and reads return empty
 * results.
 */
class LoggingDataStore: DataStore {

    private val tag: String = LoggingDataStore::class.java.canonicalName

    /**
     * Always returns an empty set, whatever was added before.
     */
    override fun getSensors(): Set<Pair<UUID, List<ReadingRecord>>> =
            Logger.log("getSensors() called").let { emptySet() }

    override fun addAccelerometer(value: ReadingRecord) =
            Logger.log("addAccelerometer() called $value")

    override fun getLocations(): Set<Pair<UUID, List<LocationRecord>>> =
            Logger.log("getLocations() called").let { emptySet() }

    override fun deleteWifisInMemory(uuid: UUID) =
            Logger.log("deleteWifisInMemory() called")

    override fun addPeripheralDevice(value: BatteryRecord) =
            Logger.log("addPeripheral() called")

    /**
     * Returns false, since no data is removed.
     */
    override fun deleteAll(): Boolean =
            Logger.log("deleteAll() called").let { false }

    /**
     * The Rx sources complete without emitting, so subscribers get no value and no error.
     */
    override fun getStatisticsRecords(): Observable<List<CountRecord>> =
            Logger.log("getStatisticsRecords() called").let { Observable.empty() }

    override fun countExistingRecords(): Observable<Int> =
            Logger.log("countExistingRecords() called").let { Observable.empty() }

    override fun addWifi(value: SsdiRecord) =
            Logger.log("addWifi() called")

    override fun deleteSensorsInMemory(uuid: UUID) =
            Logger.log("deleteSensorsInMemory() called")

    /**
     * Only the add calls for locations, accelerometer and peripherals put the value in the log;
     * the others log just the method name.
     */
    override fun addLocation(value: LocationRecord) =
            Logger.log("addLocation() called $value")

    override fun getLatestLocation(): Observable<LocationRecord> =
            Logger.log("getLatestLocation() called").let { Observable.empty() }

    override fun addPeripheral(value: NameRecord) =
            Logger.log("addPeripheral() called: $value")

    override fun deleteLocationsInMemory(uuid: UUID) =
            Logger.log("deleteLocationsInMemory() called")

    override fun getWifi(): Set<Pair<UUID, List<SsdiRecord>>> =
            Logger.log("getWifi() called").let { emptySet() }
}
