/*
 * Describes one workstation as the server returns it, mapped by Gson, and makes it Serializable
 * and Parcelable. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them, with session state stored as an enum ordinal and booleans stored as bytes. totpId joins
 * the unique workstation and user IDs, and encodedTotpId Base64-encodes that value. equals and
 * hashCode look at far fewer fields than the data class defaults would.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

import com.google.gson.annotations.SerializedName

import app.account.LockStatus

import java.io.Serializable

data class WorkstationResponse(
    val id: Long,
    @SerializedName("unique_workstation_id") val uniqueWorkstationId: String?,
    @SerializedName("unique_device_id") val uniqueDeviceId: String?,
    val name: String? = "",
    val username: String? = "",
    @SerializedName("session_state") var state: LockStatus?,
    @SerializedName("system_attributes") val systemAttributes: WorkstationSystemAttributes?,
    @SerializedName("user_id") val userId: Long,
    val paired: Boolean,
    @SerializedName("last_ip_address") val lastIPAddress: String?,
    @SerializedName("public_key") val publicKey: String?,
    @SerializedName("domain_name") val domainName: String?,
    @SerializedName("os") val operatingSystem: String? = "",
    @SerializedName("unique_user_id") val uniqueUserId: String? = "",
    var pinned: Boolean = false,
    val persistent: Boolean?,
    @SerializedName("encrypted_totp_seed") val encryptedTotpSeed: String?,
    @SerializedName("totp_seed") val totpSeed: String?,
    var pairingUid: String? = null
) : BaseJwtResponse(), Serializable, Parcelable {
    /**
     * The enum is rebuilt with LockStatus.values()[ordinal], so both sides need the same enum
     * order. The nullable persistent comes back as a plain true or false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        LockStatus.values()[parcel.readInt()],
        parcel.readParcelable(WorkstationSystemAttributes::class.java.classLoader),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The bytes are UTF-8, and NO_WRAP keeps the output on a single line with no line breaks.
     */
    fun encodedTotpId(): String = Base64.encodeToString(totpId().toByteArray(), Base64.NO_WRAP)

    /**
     * A string template prints null as "null", so a workstation ID of "A" with no user ID gives
     * "A_null".
     */
    fun totpId(): String = "${uniqueWorkstationId}_${uniqueUserId}"

    // Equality only considers the workstation/device pair plus pin and session state
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkstationResponse) return false
        if (pinned != other.pinned) return false
        if (state != other.state) return false
        if (uniqueWorkstationId != other.uniqueWorkstationId) return false
        return uniqueDeviceId == other.uniqueDeviceId
    }

    /**
     * The hash uses only the two IDs, which equals also compares, so equal objects always hash the
     * same; objects that differ only in pinned or state land in the same bucket.
     */
    override fun hashCode(): Int {
        val result = uniqueWorkstationId?.hashCode() ?: 0
        return result * 31 + (uniqueDeviceId?.hashCode() ?: 0)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(uniqueWorkstationId)
        parcel.writeString(uniqueDeviceId)
        parcel.writeString(name)
        parcel.writeString(username)
        // A null state is written as UNLOCKED, so it reads back as UNLOCKED rather than null, the
        // same value sessionState reports.
        parcel.writeInt((state ?: LockStatus.UNLOCKED).ordinal)
        // writeParcelable also records the class, and the constructor reads it back with the
        // attributes' class loader.
        parcel.writeParcelable(systemAttributes, 0)
        parcel.writeLong(userId)
        parcel.writeByte(if (paired) 1 else 0)
        parcel.writeString(lastIPAddress)
        parcel.writeString(publicKey)
        parcel.writeString(domainName)
        parcel.writeString(operatingSystem)
        parcel.writeString(uniqueUserId)
        parcel.writeByte(if (pinned) 1 else 0)
        // A null persistent is written as 1, so after the round trip it becomes true.
        parcel.writeByte(if (persistent != false) 1 else 0)
        parcel.writeString(encryptedTotpSeed)
        parcel.writeString(totpSeed)
        parcel.writeString(pairingUid)
    }

    override fun describeContents(): Int = 0

    /**
     * Gives a non-null state and falls back to UNLOCKED when the server sent none.
     */
    val sessionState: LockStatus
        get() {
            return state ?: LockStatus.UNLOCKED
        }

    /**
     * A companion object named CREATOR is exposed as the static field that the Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<WorkstationResponse> {
        override fun createFromParcel(parcel: Parcel): WorkstationResponse = WorkstationResponse(parcel)

        override fun newArray(size: Int): Array<WorkstationResponse?> = arrayOfNulls(size)
    }
}
