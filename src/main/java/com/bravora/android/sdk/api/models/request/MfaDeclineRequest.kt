/*
 * Holds audit-log identifiers, a push kind and an optional AuthInfo, with Gson JSON keys and
 * hand-written Parcelable code. Its parcel layout matches MfaApproveRequest's but has no
 * chosen-symbol string, so each class must use its own creator.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import app.account.AuthMethod2
import kotlinx.parcelize.parcelableCreator

data class MfaDeclineRequest(
        @SerializedName("audit_log_uuid")
        var auditLogUuid: String?,
        @SerializedName("audit_log_id")
        var auditLogId: String?,
        @SerializedName("push_kind")
        var pushKind: AuthMethod2,
        @SerializedName("auth_info")
        var authInfo: AuthInfo? = null

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(auditLogUuid)
        parcel.writeString(auditLogId)
        // Stored by enum name; AuthMethod2.valueOf on read throws if a constant has since been
        // renamed.
        parcel.writeString(pushKind.name)
        // The 0/1 int tells createFromParcel whether AuthInfo's parcel data follows.
        if (authInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            authInfo!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MfaDeclineRequest> {
        override fun createFromParcel(parcel: Parcel): MfaDeclineRequest {
            // Reads fields in exactly the order writeToParcel wrote them, so a change on one side
            // must be mirrored on the other.
            return MfaDeclineRequest(
                    parcel.readString(),
                    parcel.readString(),
                    AuthMethod2.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else parcelableCreator<AuthInfo>().createFromParcel(parcel))
        }

        /**
         * Returns a null-filled array of the requested size for Parcelable.Creator.
         */
        override fun newArray(size: Int): Array<MfaDeclineRequest?> {
            return arrayOfNulls(size)
        }
    }
}
