/*
 * Holds the wasNotMe values (timeout, version, enable) that Gson reads and that travel inside a
 * Features parcel. Each property accepts either a lowercase or a capitalized JSON key through its
 * alternate name. The nullable timeout and enable are each preceded by an int presence flag, and
 * the constructor reads fields in the same order that writeToParcel writes them.
 */
package com.bravora.android.sdk.api.models.response.auditLog.secureauth

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

data class WasNotMe(
    @SerializedName(value = "timeout", alternate = ["Timeout"])
    val timeout: Long? = 0,
    @SerializedName(value = "version", alternate = ["Version"])
    val version: String? = "",
    @SerializedName(value = "enable", alternate = ["Enable"])
    val enable: Boolean? = false
) : BaseJwtResponse(), Parcelable {
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        // presence flag first, then the value itself
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (timeout == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timeout)
        }
        parcel.writeString(version)
        // When present, enable takes two ints: false writes 1 then 0, true writes 1 then 1. A null
        // enable writes only a single 0.
        if (enable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (enable) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WasNotMe> {
        override fun createFromParcel(parcel: Parcel): WasNotMe {
            return WasNotMe(parcel)
        }

        override fun newArray(size: Int): Array<WasNotMe?> {
            return arrayOfNulls(size)
        }
    }
}
