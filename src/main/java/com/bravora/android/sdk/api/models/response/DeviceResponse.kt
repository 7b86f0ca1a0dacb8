/*
 * Holds one device entry that Gson fills from snake_case JSON keys, and lets it pass between
 * Android components as either Serializable or Parcelable. The Parcel constructor and
 * writeToParcel must handle the seven fields in the same order and with the same types. CREATOR is
 * what Android calls to rebuild instances.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceResponse(
    @SerializedName("is_current_device")
    val isCurrentDevice: Boolean?,
    @SerializedName("unique_identity")
    val id: String?,
    @SerializedName("device_type")
    val name: String?,
    @SerializedName("device_brand")
    val brand: String?,
    @SerializedName("os_type")
    val operatingSystem: String?,
    @SerializedName("app_version")
    val runningItsMeVersion: String?,
    @SerializedName("os_version")
    val operatingSystemVersion: String?,
): BaseJwtResponse(), Serializable, Parcelable {
    /**
     * The Boolean is read with readValue so that a null written by writeValue comes back as null,
     * not false. The six strings then follow in declaration order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Reordering these writes without reordering the Parcel constructor would put values into
        // the wrong fields.
        parcel.writeValue(isCurrentDevice)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(brand)
        parcel.writeString(operatingSystem)
        parcel.writeString(runningItsMeVersion)
        parcel.writeString(operatingSystemVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceResponse> {
        override fun createFromParcel(parcel: Parcel): DeviceResponse {
            return DeviceResponse(parcel)
        }

        override fun newArray(size: Int): Array<DeviceResponse?> {
            return arrayOfNulls(size)
        }
    }
}
