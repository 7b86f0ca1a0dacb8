/*
 * Holds TFA metadata from Gson and moves it through Parcel in a fixed order: type, amount, then
 * post-auth URL.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

data class AuditoLogTfaMetada(
    @SerializedName("type") val type: String = "",
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("post_auth_url") val postAuthUrl: String? = null
) : BaseJwtResponse(), Parcelable {
    /**
     * Because type is non-null, a null read from the Parcel falls back to the empty string,
     * matching the constructor default; amount and postAuthUrl stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(amount)
        parcel.writeString(postAuthUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The named companion CREATOR supplies the static creator the framework needs to rebuild this
     * metadata.
     */
    companion object CREATOR : Parcelable.Creator<AuditoLogTfaMetada> {
        override fun createFromParcel(parcel: Parcel): AuditoLogTfaMetada {
            return AuditoLogTfaMetada(parcel)
        }

        override fun newArray(size: Int): Array<AuditoLogTfaMetada?> {
            return arrayOfNulls(size)
        }
    }
}
