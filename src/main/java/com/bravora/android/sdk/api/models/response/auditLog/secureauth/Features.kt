/*
 * Wraps the optional WasNotMe values of an audit-log entry so that Gson can read them and Android
 * can parcel them. The parcel form is one int flag: 0 for a null wasNotMe, or 1 followed by
 * WasNotMe's own fields written inline. The private constructor reads back that same layout.
 */
package com.bravora.android.sdk.api.models.response.auditLog.secureauth

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse

data class Features(
    var wasNotMe: WasNotMe? = null
) : BaseJwtResponse(), Parcelable {
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else WasNotMe.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (wasNotMe == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            wasNotMe!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Features> {
        override fun createFromParcel(parcel: Parcel): Features {
            return Features(parcel)
        }

        override fun newArray(size: Int): Array<Features?> {
            return arrayOfNulls(size)
        }
    }
}
