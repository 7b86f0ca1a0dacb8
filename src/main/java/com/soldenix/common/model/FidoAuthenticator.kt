/*
 * Models a selectable authenticator choice with type, title, subtitle and a mutable isSelected
 * flag, and carries it across Parcel boundaries. equals and hashCode include isSelected, so
 * changing the flag changes both the equality and the hash of the same object. The secondary
 * Parcel constructor and writeToParcel share one field order: three strings, then a byte.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

class FidoAuthenticator(
    val type: String,
    val title: String,
    val subtitle: String,
    var isSelected: Boolean
) : Parcelable {

    /**
     * Reads fields in writeToParcel's order; a null string becomes empty here rather than
     * throwing, unlike LocalFlag's reader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FidoAuthenticator) return false

        if (type != other.type) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        // The flag adds 1 or 0 last, e.g. with the other fields equal, the selected and unselected
        // hashes differ by exactly 1.
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "FidoAuthenticator(type=$type, title=$title, subtitle=$subtitle, isSelected=$isSelected)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        // The flag travels as one byte; on reading, any nonzero byte counts as true.
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    companion object {
        /**
         * The type is inferred as FidoAuthenticatorCreator, which still satisfies
         * Parcelable.Creator<FidoAuthenticator>.
         */
        @JvmField
        val CREATOR = FidoAuthenticatorCreator()
    }

    class FidoAuthenticatorCreator : Parcelable.Creator<FidoAuthenticator> {
        override fun createFromParcel(parcel: Parcel): FidoAuthenticator {
            return FidoAuthenticator(parcel)
        }

        override fun newArray(size: Int): Array<out FidoAuthenticator?> {
            return arrayOfNulls(size)
        }
    }

}
