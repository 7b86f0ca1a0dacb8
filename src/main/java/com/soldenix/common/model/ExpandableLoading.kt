/*
 * Carries an optional map of string keys to boolean flags across Parcel boundaries, and keeps a
 * null map distinct from an empty one.
 */
package com.soldenix.common.model

import android.os.Parcel
import android.os.Parcelable

class ExpandableLoading(
    val mapArguments: Map<String, Boolean>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int 0 marks a null map; 1 is followed by the entry count and then key and
        // 0-or-1 pairs, e.g. mapOf("a" to true) writes 1, 1, "a", 1.
        if (mapArguments == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mapArguments.size)
            for ((key, value) in mapArguments) {
                parcel.writeString(key)
                parcel.writeInt(if (value) 1 else 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpandableLoading> = ExpandableLoadingCreator()
    }

    class ExpandableLoadingCreator : Parcelable.Creator<ExpandableLoading> {
        override fun createFromParcel(parcel: Parcel): ExpandableLoading {
            // Reads the same layout back into a LinkedHashMap presized to n, so entries keep the
            // order in which they were written; a null key read here throws through !!.
            val states = if (parcel.readInt() == 0) {
                null
            } else {
                val n = parcel.readInt()
                val temp = LinkedHashMap<String, Boolean>(n)
                for (i in 0 until n) {
                    temp[parcel.readString()!!] = parcel.readInt() != 0
                }
                temp
            }
            return ExpandableLoading(states)
        }

        override fun newArray(size: Int): Array<out ExpandableLoading?> {
            return arrayOfNulls(size)
        }
    }

}
