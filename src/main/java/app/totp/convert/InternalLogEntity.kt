/*
 * Row of the Room table "internal_log". Room assigns the id when it is null, and the timestamp
 * defaults to the creation time in milliseconds.
 */
package app.totp.convert

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "internal_log")
data class InternalLogEntity(
        @PrimaryKey(autoGenerate = true) val id: Long? = null,
        val timestamp: Long = System.currentTimeMillis(),
        val message: String
)
