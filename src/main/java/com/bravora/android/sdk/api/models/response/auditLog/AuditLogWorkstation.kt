/*
 * Holds one workstation audit record, filled by Gson from snake_case JSON keys and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * seven-string order, because Parcel values are read by position.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

data class AuditLogWorkstation(
    @SerializedName("os") val os: String? = null,
    @SerializedName("unique_user_id") val uniqueUserId: String? = null,
    @SerializedName("domain_name") val domainName: String? = null,
    @SerializedName("unique_workstation_id") val uniqueWorkstationId: String? = null,
    @SerializedName("session_state") val sessionState: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("name") val name: String? = null
) : BaseJwtResponse(), Parcelable {
    /**
     * Reads the strings back in exactly the order writeToParcel wrote them; a field written as
     * null comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(os)
        parcel.writeString(uniqueUserId)
        parcel.writeString(domainName)
        parcel.writeString(uniqueWorkstationId)
        parcel.writeString(sessionState)
        parcel.writeString(username)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The named companion CREATOR gives the framework the static creator it looks up to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AuditLogWorkstation> {
        override fun createFromParcel(parcel: Parcel): AuditLogWorkstation {
            return AuditLogWorkstation(parcel)
        }

        override fun newArray(size: Int): Array<AuditLogWorkstation?> {
            return arrayOfNulls(size)
        }
    }
}
