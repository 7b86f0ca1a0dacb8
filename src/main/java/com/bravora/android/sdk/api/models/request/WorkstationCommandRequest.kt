/*
 * Pairs a workstation id with a command, mapped for Gson and also passed between Android
 * components as a Parcelable.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.WorkstationCommand
import com.google.gson.annotations.SerializedName

class WorkstationCommandRequest(
    @SerializedName("workstation_id")
    val workstationId: Long,
    val command: WorkstationCommand
) : Parcelable {

    class Creator : Parcelable.Creator<WorkstationCommandRequest> {
        override fun createFromParcel(source: Parcel): WorkstationCommandRequest {
            // Reads the long id first, then the enum name, matching writeToParcel's order; !!
            // throws on a null string, and valueOf throws if the name matches no constant.
            return WorkstationCommandRequest(
                source.readLong(),
                WorkstationCommand.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<WorkstationCommandRequest?> {
            return Array(size, {null})
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkstationCommandRequest> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(workstationId)
        dest.writeString(command.name)
    }
}
