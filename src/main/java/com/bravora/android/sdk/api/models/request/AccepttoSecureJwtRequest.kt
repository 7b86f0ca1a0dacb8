/*
 * Parcelable signed request that carries a pairing UID, JWS content and a device id. It also
 * carries an error object that @Transient keeps out of Gson's JSON but that is still written to
 * the parcel.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.errors.ItsMeError
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

data class AccepttoSecureJwtRequest(
    /**
     * The Pairing UID of the paired user
     */
    @SerializedName("pairing_uid")
    var pairingUid: String?=null,
    /**
     * The SignedJws data.
     * Signed JWS - JWT self (header.payload)
     */
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("device_id")
    var deviceId: String? = null,
    @Transient
    var itsMeError: ItsMeError
) : BaseRequest(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The three strings are written in constructor order and the error's own data goes last.
     * createFromParcel must read them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pairingUid)
        parcel.writeString(content)
        parcel.writeString(deviceId)
        itsMeError.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<AccepttoSecureJwtRequest> {
        /**
         * Reads the three strings, any of which may be null, then hands the remaining data to
         * ItsMeError's creator.
         */
        override fun createFromParcel(parcel: Parcel): AccepttoSecureJwtRequest {
            return AccepttoSecureJwtRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                ItsMeError.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AccepttoSecureJwtRequest?> {
            return arrayOfNulls(size)
        }
    }
}
