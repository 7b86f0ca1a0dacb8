/*
 * Room type converters that store WorkstationSystemAttributes as JSON text through JsonParser and
 * LockStatus as its enum ordinal, passing null through unchanged in both directions.
 */
package app.account.db

import androidx.room.TypeConverter
import app.account.LockStatus
import com.bravora.android.sdk.api.models.response.WorkstationSystemAttributes
import app.json.JsonParser

class WorkstationMapper {
    @TypeConverter
    fun attributesFromJson(value: String?): WorkstationSystemAttributes? {
        if (value == null) {
            return null
        }
        return JsonParser.fromJson(value, WorkstationSystemAttributes::class.java)
    }

    @TypeConverter
    fun attributesToJson(workstationSystemAttributes: WorkstationSystemAttributes?): String? {
        return workstationSystemAttributes?.let { JsonParser.toJson(it) }
    }

    @TypeConverter
    fun stateFromOrdinal(value: Int?): LockStatus? {
        if (value == null) return null
        // The stored number indexes LockStatus.values(), so reordering the enum changes what saved
        // rows mean, and an out-of-range value throws.
        return LockStatus.values()[value]
    }

    @TypeConverter
    fun stateToOrdinal(workstationStates: LockStatus?): Int? {
        return workstationStates?.ordinal
    }

}
