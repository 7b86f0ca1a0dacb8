/*
 * Wraps any Parcelable item with a mutable expanded flag and a label, so a list row can open and
 * close. The item is written first, then the flag as one byte, then the label, and the Parcel
 * constructor reads them back in that order. equals demands the same runtime class, so an instance
 * of a subclass never equals a plain ExpandableItem with the same fields.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

open class ExpandableItem<T : Parcelable>(
    val item: T
) : Parcelable {
    var expanded = false
    var label: String = ""

    companion object {
        @JvmField
        val CREATOR = ExpandableItemCreator()
    }

    /**
     * The cast to T is unchecked, so an item of an unexpected type only fails later, where it is
     * used as T.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Parcelable>(ExpandableItem<*>::item.javaClass.classLoader)!! as T
    ) {
        expanded = parcel.readByte() != 0.toByte()
        // A null label read from the parcel falls back to an empty string instead of throwing.
        label = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ExpandableItem<*>

        if (item != other.item) return false
        if (expanded != other.expanded) return false
        if (label != other.label) return false

        return true
    }

    /**
     * expanded and label are part of equality and hash, so toggleExpanded makes the item unequal
     * to a copy taken before the toggle.
     */
    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + expanded.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    fun toggleExpanded() {
        expanded = !expanded
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeByte(if (expanded) 1 else 0)
        parcel.writeString(label)
    }

    /**
     * The creator is fixed to Parcelable items, so readers always get ExpandableItem<Parcelable>
     * back, whatever T was when written.
     */
    class ExpandableItemCreator : Parcelable.Creator<ExpandableItem<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): ExpandableItem<Parcelable> {
            return ExpandableItem(parcel)
        }

        override fun newArray(size: Int): Array<ExpandableItem<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
