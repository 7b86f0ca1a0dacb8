/*
 * Holds PIN settings and converts them two ways: to and from a Parcel for handing between Android
 * components, and to and from JSON through Gson for storage as a string.
 */
package com.branonor.authenticate.db.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class PinConfig(val required: Boolean, val attempts: Int, val timeout: Int, val length: Int) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel; required goes in as 1 or 0.
        dest.writeInt(if (required) 1 else 0)
        dest.writeInt(attempts)
        dest.writeInt(timeout)
        dest.writeInt(length)
    }

    fun serialize(): String = Gson().toJson(this)

    companion object CREATOR : Parcelable.Creator<PinConfig> {
        @JvmStatic
        fun parse(value: String?): PinConfig? =
            if (value.isNullOrEmpty()) null else Gson().fromJson(value, PinConfig::class.java)

        override fun createFromParcel(parcel: Parcel): PinConfig {
            return PinConfig(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PinConfig?> {
            return arrayOfNulls(size)
        }
    }
}
