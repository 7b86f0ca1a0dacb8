/*
 * Room type converters that store each audit-log sub-object (AuditLogSa, AuditLogTfa,
 * AuditLogWorkstation, AuditLogWorkstationEvent) as a JSON text column through JsonParser and
 * rebuild it on read. Each writer must stay matched with its reader, so that a stored row reads
 * back as the same type. Null passes through as SQL NULL in both directions.
 */
package app.account.db

import androidx.room.TypeConverter
import app.json.JsonParser
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogTfa
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogWorkstation
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogWorkstationEvent

class AuditLogConverters {
    @TypeConverter
    fun saToJson(auditLogSa: AuditLogSa?): String? {
        // The early return means JsonParser is never called with null, and the column stays NULL.
        auditLogSa ?: return null
        return JsonParser.toJson(auditLogSa)
    }

    @TypeConverter
    fun tfaToJson(auditLogTfa: AuditLogTfa?): String? {
        auditLogTfa ?: return null
        return JsonParser.toJson(auditLogTfa)
    }

    @TypeConverter
    fun workstationEventToJson(auditLogWorkstationEvent: AuditLogWorkstationEvent?): String? {
        auditLogWorkstationEvent ?: return null
        return JsonParser.toJson(auditLogWorkstationEvent)
    }

    @TypeConverter
    fun workstationToJson(auditLogWorkstation: AuditLogWorkstation?): String? {
        auditLogWorkstation ?: return null
        return JsonParser.toJson(auditLogWorkstation)
    }
    /**
     * The readers mirror the writers above: a NULL column gives a null property without calling
     * the parser.
     */
    @TypeConverter
    fun saFromJson(value: String?): AuditLogSa? {
        value ?: return null
        return JsonParser.fromJson(value, AuditLogSa::class.java)
    }

    @TypeConverter
    fun tfaFromJson(value: String?): AuditLogTfa? {
        value ?: return null
        return JsonParser.fromJson(value, AuditLogTfa::class.java)
    }

    @TypeConverter
    fun workstationFromJson(value: String?): AuditLogWorkstation? {
        value ?: return null
        return JsonParser.fromJson(value, AuditLogWorkstation::class.java)
    }

    @TypeConverter
    fun workstationEventFromJson(value: String?): AuditLogWorkstationEvent? {
        value ?: return null
        return JsonParser.fromJson(value, AuditLogWorkstationEvent::class.java)
    }
}
