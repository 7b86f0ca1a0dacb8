/*
 * Stores one user's telemetry records in a Room database and hands them out in batches. Each
 * get...Batches call reads a whole table, splits it into chunks of up to batchSize rows, keeps
 * each chunk's rows in PendingBatches under a fresh random UUID, and returns the mapped chunks
 * with those ids. A later delete call with one of those ids removes exactly those rows, records
 * the deleted count as a statistics row in the cell table, and drops the id, so a get call must
 * come before its matching delete. Inserts map incoming records and write them, some on the IO
 * scheduler and some on the caller's thread.
 */
package app.storage2

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.content.Context
import androidx.room.Room
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.UUID
import datastore.DataStore
import app.logging.Logger
import app.mapping.BatteryListMapper
import app.mapping.LocationListMapper
import app.mapping.MeasurementMapper
import app.mapping.PeripheralMapper
import app.mapping.SensorMapper
import app.mapping.SensorType
import app.mapping.WifiMapper
import app.model.CellRecord
import app.model.LocationRecord as LocationEntity
import app.model.SensorRecord
import app.model.WifiRecord
import telemetry.BatteryRecord
import telemetry.CountRecord
import telemetry.LocationRecord
import telemetry.NameRecord
import telemetry.ReadingRecord
import telemetry.SsdiRecord
import us.bravora.storage.local.databases.room.SolratoDatabaseRoom

class RealmStrategy(applicationContext: Context, userId: UUID) : DataStore {

    /**
     * Maximum number of rows per batch handed out by the get...Batches methods.
     */
    private val batchSize = 1000

    /**
     * One database per user, named for example "solrato_<userId>".
     */
    private val databaseName =
            String.format(
                    "%s_%s",
                    "solrato",
                    userId)

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the stored
     * schema version has no migration path, so an upgrade can discard rows not yet handed out and
     * deleted.
     */
    val database = Room.databaseBuilder(
            applicationContext,
            SolratoDatabaseRoom::class.java,
            databaseName)
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Function objects, so the Room streams can map each row with a plain map call.
     */
    private object LocationMapper : (LocationEntity) -> LocationRecord {
        override fun invoke(input: LocationEntity): LocationRecord {
            return LocationListMapper.toLocation(input)
        }
    }

    private object StatisticsMapper : (List<CellRecord>) -> List<CountRecord> {
        override fun invoke(input: List<CellRecord>): List<CountRecord> {
            return PeripheralMapper.toPeripheralList(input)
        }
    }

    override fun getLocations(): Observable<LocationRecord> {
        // Each location row emitted by the DAO stream is mapped to a telemetry LocationRecord
        // before conversion to an Observable.
        return database.locationDao().observeAll().map(LocationMapper).toObservable()
    }

    override fun getStatistics(): Observable<List<CountRecord>> {
        return database.cellDao().all.map(StatisticsMapper).toObservable()
    }

    /**
     * Trace with 2500 rows: the first 1000 fill the batch; row 1001 hits the else branch, which
     * stores and maps those 1000 and starts a new batch holding row 1001 with counter 1; the same
     * happens at row 2001; the last 500 are flushed after the loop, giving batches of 1000, 1000
     * and 500.
     */
    override fun getWifiBatches(): Set<Pair<UUID, List<SsdiRecord>>> {
        val batches = database.wifiDao().getAll()

        val results: MutableSet<Pair<UUID, List<SsdiRecord>>> = mutableSetOf()
        var batch: MutableList<WifiRecord> = mutableListOf()

        var batchId = UUID.randomUUID()
        var counter = 0

        // The rows of each batch are kept in memory under its id until the batch is deleted.
        for (measurementBatch in batches) {
            if (counter < batchSize) {
                batch.add(measurementBatch)
                ++counter
            } else {
                PendingBatches.wifis[batchId] = batch.toTypedArray()
                val element = SensorMapper.toSensorList(batch)
                results.add(Pair(batchId, element))
                batchId = UUID.randomUUID()
                batch = mutableListOf(measurementBatch)
                counter = 1
            }
        }
        // The final flush runs unconditionally, so an empty table still yields one batch with an
        // empty list and its own id. Exactly 1000 rows yields one batch, not an extra empty one.
        PendingBatches.wifis[batchId] = batch.toTypedArray()
        val element = SensorMapper.toSensorList(batch)
        results.add(Pair(batchId, element))

        return results
    }

    /**
     * Same batching as getWifiBatches, over the sensor table, with rows mapped by
     * BatteryListMapper.
     */
    override fun getSensorBatches(): Set<Pair<UUID, List<ReadingRecord>>> {
        val batches = database.sensorDao().getAll()

        val results: MutableSet<Pair<UUID, List<ReadingRecord>>> = mutableSetOf()
        var batch: MutableList<SensorRecord> = mutableListOf()

        var batchId = UUID.randomUUID()
        var counter = 0

        for (measurementBatch in batches) {
            if (counter < batchSize) {
                batch.add(measurementBatch)
                ++counter
            } else {
                PendingBatches.sensors[batchId] = batch.toTypedArray()
                val element = BatteryListMapper.toBatteryList(batch)
                results.add(Pair(batchId, element))
                batchId = UUID.randomUUID()
                batch = mutableListOf(measurementBatch)
                counter = 1
            }
        }
        PendingBatches.sensors[batchId] = batch.toTypedArray()
        val element = BatteryListMapper.toBatteryList(batch)
        results.add(Pair(batchId, element))

        return results
    }

    /**
     * Same batching again, over the location table.
     */
    override fun getLocationBatches(): Set<Pair<UUID, List<LocationRecord>>> {
        val batches = database.locationDao().getAll()

        val results: MutableSet<Pair<UUID, List<LocationRecord>>> = mutableSetOf()
        var batch: MutableList<LocationEntity> = mutableListOf()

        var batchId = UUID.randomUUID()
        var counter = 0

        for (measurementBatch in batches) {
            if (counter < batchSize) {
                batch.add(measurementBatch)
                ++counter
            } else {
                PendingBatches.locations[batchId] = batch.toTypedArray()
                val element = LocationListMapper.toLocationList(batch)
                results.add(Pair(batchId, element))
                batchId = UUID.randomUUID()
                batch = mutableListOf(measurementBatch)
                counter = 1
            }
        }
        PendingBatches.locations[batchId] = batch.toTypedArray()
        val element = LocationListMapper.toLocationList(batch)
        results.add(Pair(batchId, element))

        return results
    }

    /**
     * Returns at once; the lookup, deletion and statistics insert run later on the IO scheduler.
     * An id that is not in PendingBatches, such as one already deleted or never handed out, does
     * nothing.
     */
    override fun deleteWifis(uuid: UUID) {
        Logger.log("deleteWifisInMemory")
        Observable.just(uuid)
                .observeOn(IoScheduler.io())
                .subscribe({ key ->
                    val records = PendingBatches.wifis[key]
                    if (records != null) {
                        // The stored array is spread into the delete call, and the count it
                        // returns, not the batch size, goes into the statistics row.
                        val count = database.wifiDao().delete(*records)
                        database.cellDao().insert(
                                PeripheralMapper.createPeripheral(
                                        count,
                                        SensorType.WIFI))
                        PendingBatches.wifis.remove(key)
                    }
                })
    }

    /**
     * Same flow as deleteWifis, with location rows and an extra log of the deleted count.
     */
    override fun deleteLocations(uuid: UUID) {
        Logger.log("deleteLocationsInMemory")
        Observable.just(uuid)
                .observeOn(IoScheduler.io())
                .subscribe({ key ->
                    val records = PendingBatches.locations[key]
                    if (records != null) {
                        val count = database.locationDao().delete(*records)
                        Logger.log("Added statistcs: " + count + " ")
                        database.cellDao().insert(
                                PeripheralMapper.createPeripheral(
                                        count,
                                        SensorType.LOCATION))
                        PendingBatches.locations.remove(key)
                    }
                })
    }

    /**
     * Same flow as deleteWifis, for sensor rows.
     */
    override fun deleteSensors(uuid: UUID) {
        Logger.log("deleteSensorsInMemory")
        Observable.just(uuid)
                .observeOn(IoScheduler.io())
                .subscribe({ key ->
                    val records = PendingBatches.sensors[key]
                    if (records != null) {
                        val count = database.sensorDao().delete(*records)
                        database.cellDao().insert(PeripheralMapper.createPeripheral(
                                count,
                                SensorType.SENSOR))
                        PendingBatches.sensors.remove(key)
                    }
                })
    }

    override fun getLocationCount(): Observable<Int> {
        return this.database.locationDao().count().toObservable()
    }

    /**
     * Maps and writes on the caller's thread, unlike insertWifi, insertSensor and insertLocation,
     * which defer the write to the IO scheduler.
     */
    override fun insertEvent(value: NameRecord) {
        val entity = WifiMapper.toWifiShifted(value)
        database.readingDao().insert(entity)
    }

    override fun insertWifi(value: SsdiRecord) {
        // The mapping runs on the caller's thread because the argument to just is evaluated at
        // once; subscribeOn only moves the insert to the IO scheduler.
        Observable.just(SensorMapper.toSensorShifted(value))
                .subscribeOn(IoScheduler.io())
                .subscribe({ record -> database.wifiDao().insert(record) })
    }

    override fun insertSensor(value: ReadingRecord) {
        Observable.just(BatteryListMapper.toBatteryShifted(value))
                .subscribeOn(IoScheduler.io())
                .subscribe({ record -> database.sensorDao().insert(record) })
    }

    /**
     * Also writes synchronously on the caller's thread.
     */
    override fun insertConnection(value: BatteryRecord) {
        val record = MeasurementMapper.toMeasurementShifted(value)
        database.eventDao().insert(record)
    }

    override fun insertLocation(value: LocationRecord) {
        Observable.just(LocationListMapper.toLocationShifted(value))
                .subscribeOn(IoScheduler.io())
                .subscribe({ output -> database.locationDao().insert(output) })
    }

    /**
     * Returns true as soon as the clear is scheduled; the tables are emptied later on the IO
     * scheduler, so a read made right after this call may still see old rows.
     */
    override fun clearAll(): Boolean {
        Completable.complete()
                .observeOn(IoScheduler.io())
                .subscribe { database.clearAllTables() }

        return true
    }

}
