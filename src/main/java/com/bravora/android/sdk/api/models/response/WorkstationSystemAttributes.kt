/*
 * Wraps one nullable username taken from a workstation's system attributes. It is Parcelable and
 * Serializable, and its Parcel constructor reads back the single string that writeToParcel writes.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

class WorkstationSystemAttributes(val username: String?) :
    BaseJwtResponse(), Serializable, Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * WorkstationResponse uses this creator when it reads the attributes through readParcelable.
     */
    companion object CREATOR : Parcelable.Creator<WorkstationSystemAttributes> {
        override fun createFromParcel(parcel: Parcel): WorkstationSystemAttributes {
            return WorkstationSystemAttributes(parcel)
        }

        override fun newArray(size: Int): Array<WorkstationSystemAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
