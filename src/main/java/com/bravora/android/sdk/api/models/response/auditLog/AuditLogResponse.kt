/*
 * Holds one audit log entry decoded by Gson from JSON, and lets it pass through an Android Parcel.
 * The Parcel constructor and writeToParcel must stay in lockstep: the same fourteen fields in the
 * same order. The tfa and sa objects go behind an int presence flag, and the two workstation
 * objects go through writeParcelable. getLogTime parses the raw time string into a LogDateTime
 * when called, and gives null instead of throwing.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable

import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

import app.logging.Logger

import time.LogDateTime

/**
 * audit log (or audit trail) is a security-relevant chronological record, set of records,
 * and/or destination and source of records
 * that provide documentary evidence of the sequence of activities that have affected at any time a specific operation,
 * procedure, or event.
 */
data class AuditLogResponse(
    /** The uuid(Identity) of the log */
    @SerializedName("uuid")
    val logUuid: String = "",
    /** The id of the log */
    @SerializedName("id")
    val logId: String = "",
    @SerializedName("location")
    val location: String? = null,
    /** The type of the log */
    @SerializedName("log_type")
    val logType: String? = null,
    @SerializedName("workstation")
    val workstation: AuditLogWorkstation? = null,
    @SerializedName("workstation_event")
    val workstationEvent: AuditLogWorkstationEvent? = null,
    @SerializedName("tfa")
    val tfa: AuditLogTfa? = null,
    @SerializedName("sa")
    val sa: AuditLogSa? = null,
    @SerializedName("event")
    val event: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("application_type")
    val applicationType: String? = null,
    @SerializedName("application")
    val application: String = "",
    @SerializedName("description")
    val desc: String? = null,
    @SerializedName("pairing_uid")
    var pairingUid: String? = null,
) : BaseJwtResponse(), Parcelable {

  /**
   * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
   * shifts every later read. The !! on logUuid, logId and application relies on those values
   * having been written as non-null strings.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString(),
      parcel.readString(),
      parcel.readParcelable(AuditLogResponse::class.java.classLoader),
      parcel.readParcelable(AuditLogResponse::class.java.classLoader),
      if (parcel.readInt() == 0) null else AuditLogTfa.CREATOR.createFromParcel(parcel),
      if (parcel.readInt() == 0) null else AuditLogSa.CREATOR.createFromParcel(parcel),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString()!!,
      parcel.readString(),
      parcel.readString()) {
  }

  /**
   * Returns null for a missing or blank time, and for any string LogDateTime.parse rejects. It
   * logs a warning only in the last case, so a time of "   " gives null with no log.
   */
  fun getLogTime(): LogDateTime? {
    return time
        ?.takeIf { it.isNotBlank() }
        ?.let {
          try {
            LogDateTime.parse(it)
          } catch (ex: Exception) {
            Logger.warn("AuditLogResponse time format not valid!")
            null
          }
        }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(logUuid)
    parcel.writeString(logId)
    parcel.writeString(location)
    parcel.writeString(logType)
    // writeParcelable stores the object's class with it, and readParcelable in the constructor
    // needs a class loader to restore it.
    parcel.writeParcelable(workstation, flags)
    parcel.writeParcelable(workstationEvent, flags)
    // A 1 tells the Parcel constructor to read a nested AuditLogTfa, and 0 means null with nothing
    // following. The sa field uses the same scheme just below.
    parcel.writeInt(if (tfa == null) 0 else 1)
    tfa?.writeToParcel(parcel, flags)
    parcel.writeInt(if (sa == null) 0 else 1)
    sa?.writeToParcel(parcel, flags)
    parcel.writeString(event)
    parcel.writeString(time)
    parcel.writeString(applicationType)
    parcel.writeString(application)
    parcel.writeString(desc)
    parcel.writeString(pairingUid)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Named CREATOR so Android can rebuild entries from a Parcel, and AuditLogByIdResponse calls it
   * directly for its nested entry.
   */
  companion object CREATOR : Parcelable.Creator<AuditLogResponse> {
    override fun createFromParcel(parcel: Parcel): AuditLogResponse {
      return AuditLogResponse(parcel)
    }

    override fun newArray(size: Int): Array<AuditLogResponse?> {
      return arrayOfNulls(size)
    }
  }
}
