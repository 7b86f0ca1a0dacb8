/*
 * Describes a menu entry by action id, title, drawable resource and FragmentId, and carries it
 * across Parcel boundaries. equals and hashCode use all four fields, so two menus built from the
 * same values are interchangeable as map keys or list entries. writeToParcel and
 * DynamicMenuCreator.createFromParcel must keep the same field order: int, string, int, string.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.totp.convert.FragmentId

class DynamicMenu(
    val menuActionId: Int,
    val title: String,
    @DrawableRes val iconRes: Int,
    val fragmentType: FragmentId,

    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DynamicMenu) return false

        if (menuActionId != other.menuActionId) return false
        if (title != other.title) return false
        if (iconRes != other.iconRes) return false
        if (fragmentType != other.fragmentType) return false

        return true
    }

    /**
     * Hashes exactly the fields equals compares, so equal menus always hash alike.
     */
    override fun hashCode(): Int {
        var result = menuActionId
        result = 31 * result + title.hashCode()
        result = 31 * result + iconRes
        result = 31 * result + fragmentType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DynamicMenu(menuActionId=$menuActionId, title=$title, iconRes=$iconRes, fragmentType=$fragmentType)"
    }

    /**
     * The fragment type goes in as its name and comes back through FragmentId.valueOf, so a name
     * that valueOf does not recognize makes reading throw instead of returning a menu.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(menuActionId)
        parcel.writeString(title)
        parcel.writeInt(iconRes)
        parcel.writeString(fragmentType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DynamicMenu> = DynamicMenuCreator()
    }

    class DynamicMenuCreator : Parcelable.Creator<DynamicMenu> {
        override fun createFromParcel(parcel: Parcel): DynamicMenu {
            return DynamicMenu(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                FragmentId.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<out DynamicMenu?> {
            return arrayOfNulls(size)
        }
    }

}
