/*
 * Carries one workstation event through Gson and Parcel: an offline flag, an event name and a
 * date. The flag travels as a single byte, and the fields are read in the order they were written.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

data class AuditLogWorkstationEvent(
    @SerializedName("offline") val isOffline: Boolean,
    @SerializedName("event") val event: String? = null,
    @SerializedName("event_date") val eventDate: String? = null
) : BaseJwtResponse(), Parcelable {
    /**
     * Any nonzero byte reads as true; writeToParcel writes 1 or 0, so the flag round-trips.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isOffline) 1 else 0)
        parcel.writeString(event)
        parcel.writeString(eventDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion CREATOR is what the framework uses to rebuild this event from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AuditLogWorkstationEvent> {
        override fun createFromParcel(parcel: Parcel): AuditLogWorkstationEvent {
            return AuditLogWorkstationEvent(parcel)
        }

        override fun newArray(size: Int): Array<AuditLogWorkstationEvent?> {
            return arrayOfNulls(size)
        }
    }
}
