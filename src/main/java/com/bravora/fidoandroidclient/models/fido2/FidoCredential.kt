/*
 * Represents one saved credential for a relying party and user, keeping its id encrypted and
 * decrypting it into raw bytes whenever an instance is built. A Parcel carries only the encrypted
 * form, so an instance rebuilt from one runs the decryption again. Equality and hashing use only
 * rpId and username.
 */
package com.bravora.fidoandroidclient.models.fido2

import android.os.Parcel
import android.os.Parcelable
import app.resources2.SettingsStore
import common.decodeBase64
import app.logging.Logger

class FidoCredential(val rpId: String, val rpName: String, val credentialIdEncrypted: String, val username: String, val flags: Int = 0) : Parcelable {
    lateinit var credentialId: ByteArray

    init {
        decryptCredentialId()
    }

    /**
     * Decrypt the encrypted credential id.
     */
    private fun decryptCredentialId() {
        try {
            // The stored value decrypts to the Base64url text the FIDO2 activity encoded the key
            // handle as, which is decoded into the raw id bytes.
            this.credentialId = SettingsStore.decrypt("ALIAS_FIDO_AES_KEY", this.credentialIdEncrypted).decodeBase64()
        }

        catch (e: Exception) {
            // A failure is only logged, leaving credentialId unset, so reading it later throws.
            Logger.error(e, "Unexpected error on decrypting string value.")
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other !is FidoCredential) return false
        if (this === other) return true
        if (other.javaClass != javaClass) return false
        // rpName, flags and the id are ignored, so two entries for the same site and user compare
        // equal, and hashCode uses the same two fields.
        return this.rpId == other.rpId && this.username == other.username
    }

    override fun hashCode(): Int {
        var result = rpId.hashCode()
        result = result * 31 + username.hashCode()

        return result
    }

    /**
     * Fields go out in the constructor's argument order, which createFromParcel reads back one to
     * one; changing either order alone shifts every field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.rpId)
        parcel.writeString(this.rpName)
        parcel.writeString(this.credentialIdEncrypted)
        parcel.writeString(this.username)
        parcel.writeInt(this.flags)
    }

    companion object CREATOR: Parcelable.Creator<FidoCredential> {
        override fun createFromParcel(parcel: Parcel): FidoCredential {
            return FidoCredential(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<FidoCredential?> {
            return arrayOfNulls(size)
        }
    }
}
