/*
 * Wraps the audit_logs JSON list and parcels it as a count followed by each entry's own parcel
 * data; the Creator reads the count, then rebuilds that many entries in order.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.google.gson.annotations.SerializedName

data class AuditLogsResponse(
    @SerializedName("audit_logs") val auditLogs: List<AuditLogResponse>
) : BaseResponse(), Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // The size prefix tells createFromParcel how many entries to read; for example, 3
            // leads to three AuditLogResponse reads.
            writeInt(auditLogs.size)

            auditLogs.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AuditLogsResponse> {
        override fun createFromParcel(parcel: Parcel): AuditLogsResponse {
            val size = parcel.readInt()
            val auditLogs = mutableListOf<AuditLogResponse>()
            for (i in 0 until size) {
                // Each entry's creator must consume exactly what its writeToParcel wrote, or later
                // entries read misaligned data.
                val response = AuditLogResponse.CREATOR.createFromParcel(parcel)
                auditLogs.add(response)
            }
            return AuditLogsResponse(auditLogs)
        }

        override fun newArray(i: Int): Array<AuditLogsResponse?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuditLogsResponse> = Creator()
    }
}
