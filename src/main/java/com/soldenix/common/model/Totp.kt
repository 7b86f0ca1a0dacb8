/*
 * Holds one TOTP entry whose secret is stored AES-encrypted, and turns it into codes
 * asynchronously. fetchCode decrypts the secret on a background thread once, caches it, and then
 * hands over to generateCode. generateCode computes the code on the IO scheduler, stores it in
 * code, and passes it to the callback on the main thread. The cached key and the hand-over are
 * guarded by lock. Only the constructor fields survive parcelling; display state such as isHidden,
 * code and displayName does not.
 */
package com.soldenix.common.model

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.os.Parcel
import android.os.Parcelable
import crypto.KeyStoreManager
import app.totp2.TotpGenerator
import kotlin.concurrent.thread
import app.logging.Logger
import app.totp.convert.TotpType

class Totp(
    val id: String,
    var title: String,
    var account: String,
    val encryptedSecret: String,
    val sequence: Int,
    val digits: Int = 6,
    val interval: Int = 30,
    val type: TotpType,
    operatingSystem: String? = null,
    var pairingUid: String? = null,
) : Parcelable, SimpleListItemInterface {

    val workstationOs: String? = operatingSystem

    private var secretKey: String? = null
    // Synchronized on as a boxed Int, which is the same cached Integer for every instance
    val lock: Any = 0
    /**
     * Returns the key cached by fetchCode if there is one. Otherwise it decrypts again on every
     * read without caching the result, and returns an empty string when decryption fails.
     */
    val decryptedSecret: String
        get() = secretKey ?: let {
            try {
                KeyStoreManager.decryptAes("TOTP_AES_KEY_CBC", encryptedSecret)
            } catch (e: Exception) {
                Logger.error("Error generating decrypting TOTP")
                ""
            } ?: ""
        }
    var isHidden = false
    var isEnabled = false
    var code: String = ""

    var displayName: String = ""

    fun fetchCode(requestCode: (code: String) -> Unit) {
        synchronized(lock) {
            secretKey?.also {
                generateCode(requestCode)
            } ?: run {

                // Decryption runs off the calling thread and outside the lock. Each call made
                // before a key is cached starts its own decrypting thread.
                thread {
                    var secretKey: String? = null

                    try {
                        secretKey = KeyStoreManager.decryptAes("TOTP_AES_KEY_CBC", encryptedSecret)
                    } catch (e: Exception) {
                        //Give it another shot
                        try {
                            // One retry after 200 ms; if both attempts fail no key is cached, so a
                            // later call tries decryption again.
                            Thread.sleep(200)
                            secretKey = KeyStoreManager.decryptAes("TOTP_AES_KEY_CBC", encryptedSecret)
                        } catch (e: Exception) {
                            Logger.error("Error generating decrypting TOTP")
                        }
                    }

                    // Takes the lock again before writing secretKey, because the fast path above
                    // reads it under that same lock.
                    synchronized(lock) {
                        try {
                            // Storing a decrypted key here makes every later fetchCode take the
                            // fast path.
                            this.secretKey = secretKey
                            generateCode(requestCode)
                        } catch (e: Exception) {
                            // Failures are ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Equality uses only id, and so does hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class, so an instance of a subclass never equals a Totp.
        if (javaClass != other?.javaClass) return false

        other as Totp

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the reads in createFromParcel. Cached and display state is
     * not written, so a restored Totp starts with empty code and displayName, both flags false,
     * and no cached key.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(account)
        writeString(encryptedSecret)
        writeInt(sequence)
        writeInt(digits)
        writeInt(interval)
        // Stored by constant name. createFromParcel passes it to valueOf, which throws if the name
        // is not a current TotpType constant.
        writeString(type.name)
        writeString(workstationOs)
        writeString(pairingUid)
    }

    private class TotpCreator : Parcelable.Creator<Totp> {
        override fun createFromParcel(source: Parcel): Totp = source.run {
            // Arguments are positional in write order. digits and interval are always read from
            // the parcel, so the constructor defaults of 6 and 30 never apply here.
            Totp(
                readString()!!, readString()!!, readString()!!, readString()!!,
                readInt(), readInt(), readInt(),
                TotpType.valueOf(readString()!!),
                readString(), readString()
            )
        }

        override fun newArray(size: Int): Array<Totp?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Totp> = TotpCreator()

        /**
         * Reads the cached secretKey from the receiver. Generation runs on the IO scheduler, and
         * code is assigned on the main thread before the callback runs.
         */
        private fun Totp.generateCode(callback: (code: String) -> Unit) {
            TotpGenerator.generate(secretKey, interval, digits)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe {
                    code = it
                    callback(code)
                }
        }
    }
}
