package app.dao

import entity.LocationRecord
import io.reactivex.f_2

/**
 * The reactive queries return f_2 streams, while getAll reads a snapshot array.
 */
interface LocationDao {

    // Insert
    fun insert(vararg locations: LocationRecord)

    // Delete
    fun delete(vararg locations: LocationRecord): Int

    // Select
    fun getAll(): Array<LocationRecord>

    // Reactive
    fun observeAll(): f_2<LocationRecord>
    /**
     * Emits the row count as a stream rather than returning a single value.
     */
    fun count(): f_2<Int>
}
