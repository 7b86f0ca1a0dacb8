/*
 * Wraps one audit log entry, read from the "audit_log" JSON key, so it can travel through an
 * Android Parcel. The nested entry is written behind an int presence flag, so a null entry
 * survives the round trip.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable

import com.bravora.android.sdk.api.models.response.BaseResponse
import com.google.gson.annotations.SerializedName

data class AuditLogByIdResponse(

    @SerializedName("audit_log")
    val auditLog: AuditLogResponse? = null
) : BaseResponse(), Parcelable {
  /**
   * Reads the flag first: 0 gives a null entry with nothing after it, and any other value means an
   * AuditLogResponse follows.
   */
  constructor(parcel: Parcel) : this(
      if (parcel.readInt() == 0) null else AuditLogResponse.CREATOR.createFromParcel(parcel)) {
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(if (auditLog == null) 0 else 1)
    auditLog?.writeToParcel(parcel, flags)
  }

  companion object CREATOR : Parcelable.Creator<AuditLogByIdResponse> {
    override fun createFromParcel(parcel: Parcel): AuditLogByIdResponse {
      return AuditLogByIdResponse(parcel)
    }

    override fun newArray(size: Int): Array<AuditLogByIdResponse?> {
      return arrayOfNulls(size)
    }
  }

}
