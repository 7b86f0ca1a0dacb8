/*
 * Parses the string as JSON into an ItsMeLicense using Gson. If the JSON is malformed, the error
 * is reported through ErrorHandler and an empty ItsMeLicense is returned.
 */
package app.hid.license

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.logging.ErrorHandler

val invalidLicenseError = ItsMeError("-0009")

fun String.parseLicense(): ItsMeLicense {
    val gson = Gson()

    try {
        val baseApp = gson.fromJson(this, ItsMeLicense::class.java)
        return baseApp
    } catch (e: JsonSyntaxException) {
        // A single shared error instance is used, so each failure overwrites the message left by
        // the previous one.
        invalidLicenseError.setMessage("License Invalid - Can't convert string to ItsMeLicense - ${e.message}")
        ErrorHandler.emitError(invalidLicenseError)
        return ItsMeLicense()
    }
}
