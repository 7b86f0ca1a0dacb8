/*
 * Holds the license settings (name, URL, debug flag and SSL flag), built from explicit values,
 * from a Parcel, or from a Base64-encoded JSON string. The string constructor first runs the
 * primary constructor with the defaults. It then decodes the string to UTF-8 JSON, parses it with
 * Gson into a temporary instance and copies the four fields across. Setters are private, so the
 * values change only during that decoding.
 */
package com.bravora.android.sdk.api.license

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.hid.license.invalidLicenseError
import app.logging.ErrorHandler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.util.Base64

open class ItsMeLicense(
        id:String = "vendor_mfa",
        url:String = "https://mfa.vendor.example",
        debugEnable:Boolean = false,
        sslEnable:Boolean = false
):Parcelable {

    @SerializedName("name")
    var licenseName = id
        private set

    @SerializedName("url")
    var url = url
        private set

    @SerializedName("debug")
    var debugEnabled = debugEnable
        private set

    @SerializedName("ssl")
    var sslEnabled = sslEnable
        private set

    init {
        // Throws IllegalArgumentException for a blank id or URL; this also runs when a Parcel is
        // read.
        require(id.isNotBlank())
        require(this.url.isNotBlank())
    }

    constructor(licenseBase64: String):this(){
        // A blank string only emits the error and returns, leaving the default values in place; it
        // does not throw.
        if (licenseBase64.isBlank()) {
            ErrorHandler.emitError(invalidLicenseError.apply { message = "License Invalid - license string cannot be empty"})
            return
        }
        decodeLicense(licenseBase64)
    }

    
    private fun decodeLicense(licenseBase64: String) {
        var licenseString :String
        try {
            // API 26 and up use java.util.Base64, older versions use android.util.Base64 with
            // DEFAULT flags, so the input accepted can differ by API level.
            licenseString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String(
                    Base64.getDecoder().decode(licenseBase64.toByteArray()),
                    Charsets.UTF_8
                )
            } else {
                String(android.util.Base64.decode(licenseBase64.toByteArray(), android.util.Base64.DEFAULT), Charsets.UTF_8)
            }
        } catch (e : Exception) {
            // Covers any decode failure, such as a character outside the Base64 alphabet;
            // reportInvalid throws, so the return below is not reached after it.
            reportInvalid("License Invalid - the string data is not valid")
            return
        }
        
        try {
            // The JSON is parsed into a separate instance, so this object's fields are overwritten
            // only after the blank checks pass.
            val license = Gson().fromJson(
                licenseString,
                ItsMeLicense::class.java
            )
            if (license.licenseName.isBlank() || license.url.isBlank()) {
                reportInvalid("License Invalid - id and URL cannot be empty")
                return
            }
            licenseName = license.licenseName
            url = license.url
            debugEnabled = license.debugEnabled
            sslEnabled = license.sslEnabled
        } catch (e: JsonSyntaxException) {
            // The parser's message is appended to the error, and the exception thrown by
            // reportInvalid leaves the constructor.
            reportInvalid("License Invalid - ${e.message}")
        }
    }

    // Emits the license error, then aborts by throwing.
    private fun reportInvalid(errorMessage: String) {
        ErrorHandler.emitError(invalidLicenseError.apply { message = errorMessage })
        // This plain Exception propagates out of the string constructor, so callers of that
        // constructor must catch it.
        throw Exception()
    }
    
    fun isPartnerUrl(): Boolean = url.contains("bank.example", true)

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (javaClass != other?.javaClass) return false

        other as ItsMeLicense

        if (licenseName != other.licenseName) return false
        if (url != other.url) return false
        if (debugEnabled != other.debugEnabled) return false
        if (sslEnabled != other.sslEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = licenseName.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + debugEnabled.hashCode()
        result = 31 * result + sslEnabled.hashCode()
        return result
    }

    /**
     * Writes name, URL, debug and SSL in that order, with booleans as 1 or 0; createFromParcel
     * must read in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(licenseName)
        out.writeString(url)
        out.writeInt(if (debugEnabled) 1 else 0)
        out.writeInt(if (sslEnabled) 1 else 0)
    }

    companion object CREATOR: Parcelable.Creator<ItsMeLicense> {

        override fun createFromParcel(parcel: Parcel): ItsMeLicense {
            // A null string read from the Parcel throws on the !! operator.
            return ItsMeLicense(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readInt() != 0,parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int)=arrayOfNulls<ItsMeLicense>(size)

    }
}
