/*
 * Carries a QR code's pairing uid, content, device id and secure-key flag for Gson, and also lets
 * the object pass through an Android Parcel. The error travels only in the parcel, since
 * @Transient keeps it out of the JSON.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.errors.ItsMeError
import com.google.gson.annotations.SerializedName

/**
 * represents the object to be sent to the server.
 * transient fields are not present in the json.
 */
data class SendQrCodeRequestContainer(@SerializedName("pairing_uid") var pairing_uid: String? = null, @SerializedName("content") var content: String? = null, @SerializedName("device_id") var deviceId: String? = null, @Transient var itsMeError: ItsMeError, @SerializedName("secure_key") var secureKey: Boolean) : BaseRequest(), Parcelable {

    /**
     * Writes the fields in a fixed order that createFromParcel must read back in the same order;
     * the error is nested inline by its own writer.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pairing_uid)
        parcel.writeString(content)
        parcel.writeString(deviceId)
        itsMeError.writeToParcel(parcel, flags)
        // The boolean is stored as an int, 1 for true and 0 for false.
        parcel.writeInt(if (secureKey) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SendQrCodeRequestContainer> {
        override fun createFromParcel(parcel: Parcel): SendQrCodeRequestContainer {
            return SendQrCodeRequestContainer(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    ItsMeError.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SendQrCodeRequestContainer?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SendQrCodeRequestContainer> = Creator()
    }

}
