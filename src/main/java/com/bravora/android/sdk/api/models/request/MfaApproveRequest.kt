/*
 * Holds audit-log identifiers, a push kind, an optional chosen symbol and an optional AuthInfo,
 * which Gson maps to snake_case JSON keys. It also implements Parcelable by hand: writeToParcel
 * and CREATOR.createFromParcel must handle the fields in the same order, which is the two
 * audit-log strings, the push kind's name, the chosen symbol, then a flagged AuthInfo.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import app.account.AuthMethod2
import kotlinx.parcelize.parcelableCreator

data class MfaApproveRequest(
        @SerializedName("audit_log_uuid")
        var auditLogUuid: String?,
        @SerializedName("audit_log_id")
        var auditLogId: String?,
        @SerializedName("push_kind")
        var pushKind: AuthMethod2,
        @SerializedName("chosen_symbol")
        var chosenSymbol: String? = null,
        @SerializedName("auth_info")
        var authInfo: AuthInfo? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auditLogUuid)
        parcel.writeString(auditLogId)
        // Stored by enum name, so renaming an AuthMethod2 constant breaks reading parcels written
        // before the rename.
        parcel.writeString(pushKind.name)
        parcel.writeString(chosenSymbol)
        // An int marker, 0 for absent and 1 for present, tells the reader whether AuthInfo's own
        // fields follow.
        if (authInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            authInfo!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MfaApproveRequest> {

        override fun createFromParcel(parcel: Parcel): MfaApproveRequest {
            // Arguments are read in write order; the push kind throws if its stored name is
            // missing or matches no AuthMethod2 constant.
            return MfaApproveRequest(
                    parcel.readString(),
                    parcel.readString(),
                    AuthMethod2.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcelableCreator<AuthInfo>().createFromParcel(parcel))
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<MfaApproveRequest?> {
            return arrayOfNulls(size)
        }
    }
}
