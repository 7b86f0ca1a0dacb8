/*
 * Models an audit-log entry that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable. writeToParcel flattens every field in declaration order, and the
 * private Parcel constructor reads them back in exactly that order, so adding, removing or
 * reordering a field means changing both together. Nullable numbers and the nested Features carry
 * an int presence flag ahead of their value, and Features then writes its own fields into the same
 * parcel.
 */
package com.bravora.android.sdk.api.models.response.auditLog.secureauth

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON key IdPName into idpName; the other properties use their own names as keys.
 */
data class AuditLogSAInfo(
    var enrollmentCode: String? = "",
    var requestId: String? = "",
    @SerializedName("IdPName")
    var idpName: String? = "",
    var realmTitle: String? = "",
    var userId: String? = "",
    var ip: String? = "",
    var location: String? = "",
    var latitude: Float = 0f,
    var longitude: Float = 0f,
    var status: String? = "",
    @SerializedName("expiredTime")
    var expiredTime: String? = "",
    var expiredTimeMs: Long? = 0,
    var requestTimeStamp: Long? = 0,
    var tryBiometric: Boolean = false,
    var comment: String = "",
    var features: Features? = null
) : BaseJwtResponse(), Parcelable {
    /**
     * For expiredTimeMs and requestTimeStamp, a 0 flag yields null without reading a long, so the
     * next read falls on the following field. comment is read with !! because it is a non-null
     * String and writeToParcel always writes a value for it.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else Features.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enrollmentCode)
        parcel.writeString(requestId)
        parcel.writeString(idpName)
        parcel.writeString(realmTitle)
        parcel.writeString(userId)
        parcel.writeString(ip)
        parcel.writeString(location)
        parcel.writeFloat(latitude)
        parcel.writeFloat(longitude)
        parcel.writeString(status)
        parcel.writeString(expiredTime)
        if (expiredTimeMs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(expiredTimeMs!!)
        }
        if (requestTimeStamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(requestTimeStamp!!)
        }
        // The constructor turns any nonzero int back into true.
        parcel.writeInt(if (tryBiometric) 1 else 0)
        parcel.writeString(comment)
        if (features == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Features writes its fields straight after this flag, so Features.createFromParcel
            // must be reading from this exact position.
            features!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuditLogSAInfo> {
        override fun createFromParcel(parcel: Parcel): AuditLogSAInfo {
            return AuditLogSAInfo(parcel)
        }

        override fun newArray(size: Int): Array<AuditLogSAInfo?> {
            return arrayOfNulls(size)
        }
    }
}
