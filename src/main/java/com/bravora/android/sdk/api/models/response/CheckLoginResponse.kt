/*
 * Reports the sign-in state, mandatory-update flag and user state, and implements Parcelable by
 * hand. Writes and reads must follow the same order: two bytes, then one int. Only these three
 * fields go into the parcel. Inherited fields such as success and message are rebuilt from the
 * BaseResponse defaults.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import app.account.LockStatus
import com.google.gson.annotations.SerializedName

data class CheckLoginResponse(
    @SerializedName("signed_in")
    var signedIn: Boolean = false,
    @SerializedName("update_mandatory")
    var updateMandatory: Boolean = false,
    @SerializedName("state")
    private val userStatus: UserStatus? = UserStatus.UNKNOWN
) : BaseResponse(), Parcelable {
    /**
     * A nonzero byte reads as true. The int is used as an index into UserStatus.values(), so it
     * must be a valid ordinal of that enum.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        UserStatus.values()[parcel.readInt()]
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (signedIn) 1 else 0)
        parcel.writeByte(if (updateMandatory) 1 else 0)
        // A null state is written as the UNKNOWN ordinal of LockStatus, not UserStatus.
        parcel.writeInt(userStatus?.ordinal ?: LockStatus.UNKNOWN.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is the Creator that Android looks up to rebuild instances from a parcel through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CheckLoginResponse> {
        override fun createFromParcel(parcel: Parcel): CheckLoginResponse {
            return CheckLoginResponse(parcel)
        }

        override fun newArray(size: Int): Array<CheckLoginResponse?> {
            return arrayOfNulls(size)
        }
    }
}
