/*
 * A list header row holding only an optional title, made Parcelable by hand. writeToParcel stores
 * the title as a single string, and CREATOR reads it back into a new header, so a null title stays
 * null after the round trip.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

data class SimpleListItemHeader(val headerTitle: String?): SimpleListItemInterface {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(headerTitle)
    }

    private class SimpleListItemHeaderCreator: Parcelable.Creator<SimpleListItemHeader> {
        override fun createFromParcel(source: Parcel): SimpleListItemHeader {
            return SimpleListItemHeader(source.readString())
        }
        override fun newArray(size: Int): Array<SimpleListItemHeader?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleListItemHeader> = SimpleListItemHeaderCreator()
    }
}
