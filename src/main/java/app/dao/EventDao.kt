package app.dao

import entity.EventRecord

/**
 * Takes a vararg, so a single call can insert any number of event records.
 */
interface EventDao {
    fun insert(vararg values: EventRecord)
}
