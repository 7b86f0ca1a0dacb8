/*
 * Wraps a DynamicMenu as a list row implementing SimpleListItemInterface, taking equality, hash
 * and parcel layout straight from the wrapped menu.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

class MoreItemRow(
    val dynamicMenu: DynamicMenu
) : SimpleListItemInterface, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MoreItemRow) return false

        if (dynamicMenu != other.dynamicMenu) return false

        return true
    }

    override fun hashCode(): Int {
        return dynamicMenu.hashCode()
    }

    override fun toString(): String {
        return "MoreItemRow(dynamicMenu=$dynamicMenu)"
    }

    /**
     * Writes the menu's fields inline, with no marker or class name, so the parcel layout matches
     * DynamicMenu's exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        dynamicMenu.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MoreItemRow> = MoreItemRowCreator()
    }

    class MoreItemRowCreator : Parcelable.Creator<MoreItemRow> {
        override fun createFromParcel(parcel: Parcel): MoreItemRow {
            // Must read through DynamicMenu.CREATOR because writeToParcel delegated to
            // DynamicMenu; any other reader would misread the fields.
            return MoreItemRow(DynamicMenu.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<out MoreItemRow?> {
            return arrayOfNulls(size)
        }
    }

}
