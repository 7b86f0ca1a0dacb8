/*
 * Holds one paired account and passes it between Android components as a Parcelable. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them, with int flags
 * marking the two nullable responses and enums stored by name. Keys built from the license name
 * and pairing UId look up the display name in SdkFacade and the secure key in KeyStoreManager.
 * accountType chooses both the fallback name and the API client.
 */
package com.bravora.android.sdk.api.account

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import app.account.SdkFacade
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import app.pairing.model.SessionStatus
import auth.ItsMeApi
import auth.ArculixApiClient
import auth.StubItsMeApi
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import keystore.KeyStoreManager

data class ItsMeAccount(
        val pairingUId: String,
        val license: ItsMeLicense,
        val lastModified: Long,
        val email: String,
        val userSettings: UserSettingsResponse?,
        val oldAccount: Boolean = false,
        val enrollmentType: PairingSource = PairingSource.ARCULIX,
        val status: SessionStatus = SessionStatus.ACTIVE,
        val accountType: AccountProvider = AccountProvider.ARCULIX,
        val issuer: String? = "",
        val linkedPairingUIds: List<String> = emptyList(),
        val userProfileResponse: UserProfileResponse? = null
) : Parcelable {

    /**
     * Must mirror writeToParcel field for field. A flag of 0 means a null response, and an enum
     * name that is not a constant makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(ItsMeLicense::class.java.classLoader)!!,
            parcel.readLong(),
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else UserSettingsResponse.CREATOR.createFromParcel(parcel),
            parcel.readInt() != 0,
            PairingSource.valueOf(parcel.readString()!!),
            SessionStatus.valueOf(parcel.readString()!!),
            AccountProvider.valueOf(parcel.readString()!!),
            parcel.readString(),
            parcel.createStringArrayList()!!,
            if (parcel.readInt() != 0) UserProfileResponse.CREATOR.createFromParcel(parcel) else null
    )

    /**
     * Old accounts share one fixed key. Other accounts append the Base64 of license name plus
     * pairing UId, with no line breaks; for example, "A" and "1" give the suffix "QTE=".
     */
    val accountKey = if (oldAccount) "USER_ACCOUNT_KEY" else ("USER_ACCOUNT_KEY" + Base64.encodeToString((license.licenseName + pairingUId).toByteArray(), Base64.NO_WRAP))

    /**
     * Always uses the suffix, even for old accounts, so each license and pairing pair gets its own
     * secure key.
     */
    val secureAccountKey = "SECURE_USER_ACCOUNT_KEY" + Base64.encodeToString((license.licenseName + pairingUId).toByteArray(), Base64.NO_WRAP)

    /**
     * Prefers a non-blank name from SdkFacade. Otherwise, Arculix accounts use the license name,
     * and SecureAuth accounts use a non-blank issuer before falling back to the license name.
     */
    fun getName(): String? {
        var result = SdkFacade.getDisplayName(accountKey)?.takeUnless { it.isNullOrBlank() }
        if (result != null) return result
        result = when (accountType) {
            AccountProvider.ARCULIX -> license.licenseName
            AccountProvider.SECUREAUTH -> issuer?.takeUnless { it.isNullOrBlank() } ?: license.licenseName
        }
        return result
    }

    /**
     * Only Arculix accounts get a client built with the context; SecureAuth accounts get
     * StubItsMeApi.
     */
    fun createAccountHandler(context: Context): ItsMeApi {
        return when (accountType) {
            AccountProvider.ARCULIX -> ArculixApiClient(context, this)
            AccountProvider.SECUREAUTH -> StubItsMeApi(this)
        }
    }

    /**
     * Returns true only when KeyStoreManager holds a key under secureAccountKey.
     */
    fun isSecure(): Boolean = KeyStoreManager.hasKey(secureAccountKey)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pairingUId)
        parcel.writeParcelable(license, flags)
        parcel.writeLong(lastModified)
        parcel.writeString(email)
        // A 1 or 0 presence flag comes before each nullable response, so the constructor knows
        // whether to read one.
        if (userSettings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userSettings.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (oldAccount) 1 else 0)
        parcel.writeString(enrollmentType.name)
        parcel.writeString(status.name)
        parcel.writeString(accountType.name)
        parcel.writeString(issuer)
        parcel.writeStringList(linkedPairingUIds)
        if (userProfileResponse == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userProfileResponse.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it. newArray returns an array of nulls of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ItsMeAccount> {
        override fun createFromParcel(parcel: Parcel): ItsMeAccount {
            return ItsMeAccount(parcel)
        }

        override fun newArray(size: Int): Array<ItsMeAccount?> {
            return arrayOfNulls(size)
        }
    }
}
