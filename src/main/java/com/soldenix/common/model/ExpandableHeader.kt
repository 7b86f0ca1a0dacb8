/*
 * Wraps a single title string as a Parcelable value whose equality, hash and text form depend only
 * on that title.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

class ExpandableHeader(
    val title: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpandableHeader) return false

        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "ExpandableHeader(title=$title)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpandableHeader> = ExpandableHeaderCreator()
    }

    class ExpandableHeaderCreator : Parcelable.Creator<ExpandableHeader> {
        /**
         * The parcel holds only the title; reading a null here throws through !!, which cannot
         * come from writeToParcel since title is non-null.
         */
        override fun createFromParcel(parcel: Parcel): ExpandableHeader {
            return ExpandableHeader(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<out ExpandableHeader?> {
            return arrayOfNulls(size)
        }
    }

}
