/*
 * A list banner holding a title, a message and a drawable resource id. Instances compare by all
 * three fields and can be passed in a Parcel.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

class SimpleBannerItem(
    val title: String,
    val message: String,
    @DrawableRes val iconRes: Int
) : SimpleListItemInterface, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleBannerItem) return false

        if (title != other.title) return false
        if (message != other.message) return false
        if (iconRes != other.iconRes) return false

        return true
    }

    /**
     * Combines the fields that equals compares with the multiplier 31; iconRes is added last, so
     * two banners whose iconRes differs by 1, all else equal, get hashes that differ by 1.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + iconRes
        return result
    }

    override fun toString(): String {
        return "SimpleBannerItem(title=$title, message=$message, iconRes=$iconRes)"
    }

    /**
     * Writes string, string, int; createFromParcel reads in that same order, and swapping either
     * side would misread the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeInt(iconRes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleBannerItem> = SimpleBannerItemCreator()
    }

    class SimpleBannerItemCreator : Parcelable.Creator<SimpleBannerItem> {
        override fun createFromParcel(parcel: Parcel): SimpleBannerItem {
            // The !! reads throw on null strings, which writeToParcel never writes because title
            // and message are non-null.
            return SimpleBannerItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        /**
         * Returns an array of nulls of the requested size, which the Parcel reader fills when it
         * restores a typed array.
         */
        override fun newArray(size: Int): Array<out SimpleBannerItem?> {
            return arrayOfNulls(size)
        }
    }

}
