/*
 * Holds the registration reply that Gson builds from JSON, using SerializedName to map keys, and
 * lets it pass between Android components as a Parcelable. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. Each nullable nested object is preceded by an
 * int flag that tells the reader whether to call that type's CREATOR. channel and accountAlias
 * carry no SerializedName, so Gson matches them by their Kotlin names.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class  UserRegisterResponse(
    @SerializedName("pairing_uid")
    var pairingUid: String = "",
    @SerializedName("device_id")
    var deviceId: Long = 0,
    @SerializedName("totp_title")
    var totpTitle: String? = "",
    @SerializedName("totp_secret")
    var totpSecret: String? = "",
    var channel: String? = "",
    @SerializedName("is_new_user")
    var newUser: Boolean = false,
    @SerializedName("identity_verification_policies")
    var newUserFactors: List<String> = listOf(),
    @SerializedName("profile_factors")
    var profileFactors: ProfileFactorsResponse? = null,
    @SerializedName("identity_verification_required")
    var verificationRequired: Boolean = false,
    @SerializedName("identity_verification_methods")
    var verificationFactors: VerificationFactorsResponse? = null,
    @SerializedName("settings")
    var userSettings: UserSettingsResponse? = null,
    @SerializedName("encrypted_totp_secret")
    var encryptedTotpSecret: String? = "",
    var accountAlias: String? = ""
) : BaseResponse(), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.createStringArrayList()!!,
        if (parcel.readInt() != 0) ProfileFactorsResponse.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) VerificationFactorsResponse.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) UserSettingsResponse.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pairingUid)
        parcel.writeLong(deviceId)
        parcel.writeString(totpTitle)
        parcel.writeString(totpSecret)
        parcel.writeString(channel)
        parcel.writeInt(if (newUser) 1 else 0)
        parcel.writeStringList(newUserFactors)
        // A flag of 0 means null and nothing follows, while 1 means the nested object's fields
        // follow. For example, a null profileFactors writes only 0, and the constructor then
        // passes null without reading further.
        if (profileFactors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            profileFactors?.writeToParcel(parcel, flags)
        }

        parcel.writeInt(if (verificationRequired) 1 else 0)
        if (verificationFactors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            verificationFactors?.writeToParcel(parcel, flags)
        }

        if (userSettings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userSettings?.writeToParcel(parcel, flags)
        }

        // These two strings come last, so they must also be read last, after the settings flag and
        // any settings data.
        parcel.writeString(encryptedTotpSecret)
        parcel.writeString(accountAlias)
    }

    /**
     * Returns 0, so no special contents such as file descriptors are declared.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android's Parcelable contract looks up a field with
     * that name when rebuilding objects.
     */
    companion object CREATOR : Parcelable.Creator<UserRegisterResponse> {
        override fun createFromParcel(parcel: Parcel): UserRegisterResponse {
            return UserRegisterResponse(parcel)
        }

        override fun newArray(size: Int): Array<UserRegisterResponse?> {
            return arrayOfNulls(size)
        }
    }

}
