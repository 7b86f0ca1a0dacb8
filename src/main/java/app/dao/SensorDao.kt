/*
 * Inserts, deletes and lists sensor records, with delete returning an Int.
 */
package app.dao

import app.model.SensorRecord

interface SensorDao {

    // Insert
    fun insert(vararg sensor: SensorRecord)

    // Delete
    fun delete(vararg sensors: SensorRecord): Int

    // Select
    fun getAll(): Array<SensorRecord>
}
