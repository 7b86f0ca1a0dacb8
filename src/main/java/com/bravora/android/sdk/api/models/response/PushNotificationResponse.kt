/*
 * Pairs a numeric id with an optional name and makes the pair Parcelable: writeToParcel writes the
 * id then the name, and the Parcel constructor reads them back in that order.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

data class PushNotificationResponse(var id: Int, var name: String?) : BaseResponse(), Parcelable {

    override fun toString(): String {
        return "PushNotificationResponse(id=$id, name=$name)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushNotificationResponse> = object : Parcelable.Creator<PushNotificationResponse> {
            override fun createFromParcel(source: Parcel): PushNotificationResponse = PushNotificationResponse(source)
            override fun newArray(size: Int): Array<PushNotificationResponse?> = arrayOfNulls(size)
        }
    }

    /**
     * readInt must come before readString to match writeToParcel; changing either order misreads
     * the parcel.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
    }
}
