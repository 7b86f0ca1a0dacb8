package database

import datastore.DataStore
import io.reactivex.Observable
import java.util.UUID
import telemetry.CountRecord
import telemetry.LocationRecord

/**
 * The store the collection services write to and read from; the storage strategy behind it can be
 * swapped (logging only, or the per-user Room database).
 */
class MiranaDatabase(private val store: DataStore) : DataStore by store {

    /**
     * Counts location records only. Other record kinds are not included.
     */
    fun getDataCount(): Observable<Int> = store.getLocationCount()

    /**
     * This returns the same stream as getLocations.
     */
    fun getLatestLocation(): Observable<LocationRecord> = store.getLocations()

    fun deleteWifi(uuid: UUID) = store.deleteWifis(uuid)
}
