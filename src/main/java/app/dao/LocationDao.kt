package app.dao

import app.model.LocationRecord
import io.reactivex.Flowable

/**
 * The reactive queries return Flowable streams, while getAll reads a snapshot array.
 */
interface LocationDao {

    // Insert
    fun insert(vararg locations: LocationRecord)

    // Delete
    fun delete(vararg locations: LocationRecord): Int

    // Select
    fun getAll(): Array<LocationRecord>

    // Reactive
    fun observeAll(): Flowable<LocationRecord>
    /**
     * Emits the row count as a stream rather than returning a single value.
     */
    fun count(): Flowable<Int>
}
