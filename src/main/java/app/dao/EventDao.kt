/*
 * Insert-only access for event records, taking any number at once.
 */
package app.dao

import app.model.EventRecord

interface EventDao {
    fun insert(vararg values: EventRecord)
}
