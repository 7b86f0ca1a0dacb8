/*
 * Carries the registration state of four profile factors (mobile, KBA, email, passcode), read from
 * register_*_factor JSON keys, and can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the four strings in one fixed order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProfileFactorsResponse(
        @SerializedName("register_mobile_factor")
        var mobileFactor: String? = PRIVACY_HIDE,
        @SerializedName("register_kba_factor")
        var kbaFactor: String? = PRIVACY_HIDE,
        @SerializedName("register_email_factor")
        var emailFactor: String? = PRIVACY_HIDE,
        @SerializedName("register_passcode_factor")
        var passcodeFactor: String? = PRIVACY_HIDE
) : BaseJwtResponse(), Parcelable {
    companion object {
        /**
         * Default for every factor when no value is supplied, as with the no-argument constructor.
         */
        const val PRIVACY_HIDE = "hidden"
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileFactorsResponse> = object : Parcelable.Creator<ProfileFactorsResponse> {
            override fun createFromParcel(parcel: Parcel): ProfileFactorsResponse {
                return ProfileFactorsResponse(parcel)
            }

            override fun newArray(size: Int): Array<ProfileFactorsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "ProfileFactorsResponse(mobileFactor=$mobileFactor, kbaFactor=$kbaFactor, emailFactor=$emailFactor, passcodeFactor=$passcodeFactor)"
    }

    /**
     * Reads the strings in the order writeToParcel writes them; a factor written as null comes
     * back null, not PRIVACY_HIDE, since the argument is passed explicitly.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mobileFactor)
        parcel.writeString(kbaFactor)
        parcel.writeString(emailFactor)
        parcel.writeString(passcodeFactor)
    }

    override fun describeContents(): Int {
        return 0
    }

}
