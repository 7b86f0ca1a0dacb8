/*
 * A checkable list entry with an id, a title and a mutable checked state. It can be used wherever
 * SimpleListItemInterface is expected and can be passed in a Parcel.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

class LocalFlag(
    val id: String,
    val title: String,
    var checked: Boolean
) : SimpleListItemInterface, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalFlag) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (checked != other.checked) return false

        return true
    }

    /**
     * checked takes part in the hash and in equals, so flipping it makes the flag unequal to a
     * copy taken before the change.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + if (checked) 1 else 0
        return result
    }

    override fun toString(): String {
        return "LocalFlag(id=$id, title=$title, checked=$checked)"
    }

    /**
     * checked is stored as an int 0 or 1, not as a byte the way FidoAuthenticator stores its flag;
     * createFromParcel treats any nonzero int as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeInt(if (checked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalFlag> = LocalFlagCreator()
    }

    class LocalFlagCreator : Parcelable.Creator<LocalFlag> {
        override fun createFromParcel(parcel: Parcel): LocalFlag {
            // Both strings are read with !!, so a parcel holding null in either slot throws
            // NullPointerException.
            return LocalFlag(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out LocalFlag?> {
            return arrayOfNulls(size)
        }
    }

}
