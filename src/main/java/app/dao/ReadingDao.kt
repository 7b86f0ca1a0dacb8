/*
 * Insert-only access for reading records, taking any number at once.
 */
package app.dao

import app.model.ReadingRecord

interface ReadingDao {
    fun insert(vararg values: ReadingRecord)
}
