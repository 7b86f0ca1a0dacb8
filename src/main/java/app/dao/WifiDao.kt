/*
 * Inserts, deletes and lists Wi-Fi records, with delete returning an Int.
 */
package app.dao

import app.model.WifiRecord

interface WifiDao {

    // Insert
    fun insert(vararg wifi: WifiRecord)

    // Delete
    fun delete(vararg wifis: WifiRecord): Int

    // Select
    fun getAll(): Array<WifiRecord>
}
