/*
 * Holds one audit-log entry whose fields Gson fills from JSON, using the SerializedName keys where
 * they differ from the property names, and lets it pass between Android components as a
 * Parcelable. The Parcel constructor reads values in exactly the order writeToParcel writes them,
 * so the two must change together. The nullable enum and the nested info object are each preceded
 * by an int flag, 1 for present and 0 for null.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable

import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.auditLog.secureauth.AuditLogSAInfo
import com.google.gson.annotations.SerializedName

import app.account.AuthMethod2

data class AuditLogSa(
    var title: String? = "",
    var message: String? = "",
    @SerializedName("id")
    val requestId: String? = "",
    var pushType: AuthMethod2? = AuthMethod2.PCODE,
    var pushSymbols: MutableList<String>? = null,
    @SerializedName("cloud")
    var cloudPrefix: String = "",
    @SerializedName("cb")
    var callbackUrl: String = "",
    val info: AuditLogSAInfo? = null,
    var status: String = ""
) : BaseJwtResponse(), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // A zero flag yields null here, which replaces the PCODE default rather than restoring
            // it.
            if (it == 0) {
                null
            } else {
                // enumValueOf looks up the constant name stored by writeToParcel; a name matching
                // no AuthMethod2 constant throws IllegalArgumentException.
                enumValueOf<AuthMethod2>(parcel.readString()!!)
            }
        },
        parcel.createStringArrayList(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let {
            // A nonzero flag means writeToParcel followed it with info's own fields, so the nested
            // creator consumes exactly those before status is read.
            if (it != 0) {
                AuditLogSAInfo.CREATOR.createFromParcel(parcel)
            } else null
        },
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(requestId)
        pushType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run {
            parcel.writeInt(0)
        }
        // A null list is stored as length -1, which createStringArrayList in the constructor turns
        // back into null.
        parcel.writeStringList(pushSymbols)
        parcel.writeString(cloudPrefix)
        parcel.writeString(callbackUrl)
        info?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuditLogSa> {
        override fun createFromParcel(parcel: Parcel): AuditLogSa {
            return AuditLogSa(parcel)
        }

        override fun newArray(size: Int): Array<AuditLogSa?> {
            return arrayOfNulls(size)
        }
    }
}
