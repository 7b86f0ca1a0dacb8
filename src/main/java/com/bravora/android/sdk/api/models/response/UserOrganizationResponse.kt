/*
 * Carries an organisation's numeric id and name, parcelled by hand through the CREATOR companion
 * that Android looks up when unparcelling.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class UserOrganizationResponse(
    val id: Int,
    val name: String,
) : BaseResponse(), Serializable, Parcelable {
    /**
     * Reads id then name, matching the write order in writeToParcel; reordering either side would
     * misread the parcel. A null name becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserOrganizationResponse> {
        override fun createFromParcel(parcel: Parcel): UserOrganizationResponse {
            return UserOrganizationResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserOrganizationResponse?> {
            return arrayOfNulls(size)
        }
    }


}
