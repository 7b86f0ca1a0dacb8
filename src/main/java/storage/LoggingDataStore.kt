/*
 * Implements DataStore without keeping any data: each method writes a log line through Logger and
 * then returns a fixed result. Queries give empty sets or Observables that complete at once, and
 * clearAll reports false. Inserts and deletes store or remove nothing, though insertSensor,
 * insertLocation and insertEvent include the value in their log text.
 */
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

class LoggingDataStore: DataStore {

    private val tag: String = LoggingDataStore::class.java.canonicalName

    /**
     * let ignores Logger.log's result and returns the empty set, so callers never see any batches.
     */
    override fun getSensorBatches(): Set<Pair<UUID, List<ReadingRecord>>> =
            Logger.log("getSensors() called").let { emptySet() }

    override fun insertSensor(value: ReadingRecord) =
            Logger.log("addAccelerometer() called $value")

    override fun getLocationBatches(): Set<Pair<UUID, List<LocationRecord>>> =
            Logger.log("getLocations() called").let { emptySet() }

    override fun deleteWifis(uuid: UUID) =
            Logger.log("deleteWifisInMemory() called")

    override fun insertConnection(value: BatteryRecord) =
            Logger.log("addPeripheral() called")

    /**
     * false is returned whatever happens, so callers are told the clear did not succeed.
     */
    override fun clearAll(): Boolean =
            Logger.log("deleteAll() called").let { false }

    /**
     * Observable.empty() completes without emitting, so subscribers get neither a list nor an
     * error.
     */
    override fun getStatistics(): Observable<List<CountRecord>> =
            Logger.log("getStatisticsRecords() called").let { Observable.empty() }

    /**
     * The count stream emits nothing rather than zero, so code waiting for a first value gets only
     * completion.
     */
    override fun getLocationCount(): Observable<Int> =
            Logger.log("countExistingRecords() called").let { Observable.empty() }

    override fun insertWifi(value: SsdiRecord) =
            Logger.log("addWifi() called")

    override fun deleteSensors(uuid: UUID) =
            Logger.log("deleteSensorsInMemory() called")

    override fun insertLocation(value: LocationRecord) =
            Logger.log("addLocation() called $value")

    override fun getLocations(): Observable<LocationRecord> =
            Logger.log("getLatestLocation() called").let { Observable.empty() }

    override fun insertEvent(value: NameRecord) =
            Logger.log("addPeripheral() called: $value")

    override fun deleteLocations(uuid: UUID) =
            Logger.log("deleteLocationsInMemory() called")

    override fun getWifiBatches(): Set<Pair<UUID, List<SsdiRecord>>> =
            Logger.log("getWifi() called").let { emptySet() }
}
