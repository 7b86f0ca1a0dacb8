/*
 * Carries an email address with its numeric id and lets it be passed between Android components as
 * a Parcelable.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

data class EmailResponse(
    var id: Int,
    var email: String?
): BaseResponse(), Parcelable {
    /**
     * Reads the int and then the string, the same order writeToParcel writes them. A null email
     * written by writeString comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmailResponse> {
        override fun createFromParcel(parcel: Parcel): EmailResponse {
            return EmailResponse(parcel)
        }

        override fun newArray(size: Int): Array<EmailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
