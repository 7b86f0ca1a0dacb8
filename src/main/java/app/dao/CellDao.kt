/*
 * Inserts cell records and exposes all of them as a Flowable list.
 */
package app.dao

import app.model.CellRecord
import io.reactivex.Flowable

interface CellDao {

    // Insert
    fun insert(vararg values: CellRecord)

    // Select
    val all: Flowable<MutableList<CellRecord>>
}
