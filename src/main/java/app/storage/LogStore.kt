/*
 * Storage contract for InternalLogEntity records with a size cap and removal of the oldest
 * entries.
 */
package app.storage

import app.totp.convert.InternalLogEntity

interface LogStore {
    val maxSize: Int
    fun getAll(): List<InternalLogEntity>
    fun getCount(): Int
    fun add(log: InternalLogEntity)
    fun deleteOldest(oldestNumber: Int)
}
