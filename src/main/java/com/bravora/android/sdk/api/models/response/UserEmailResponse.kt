/*
 * Carries a user's email address and whether it is verified, with hand-written Parcelable code
 * instead of Parcelize.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class UserEmailResponse(
    val email: String,
    val verified: Boolean
) : BaseResponse(), Serializable, Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them. A null email becomes an empty
     * string, and any nonzero byte means verified.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeByte(if (verified) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEmailResponse> {
        override fun createFromParcel(parcel: Parcel): UserEmailResponse {
            return UserEmailResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserEmailResponse?> {
            return arrayOfNulls(size)
        }
    }

}
