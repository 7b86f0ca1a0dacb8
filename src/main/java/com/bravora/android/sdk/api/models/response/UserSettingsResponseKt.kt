/*
 * Parses a JSON string into UserSettingsResponse; on malformed JSON it reports an error through
 * ErrorHandler and returns a default instance instead of throwing.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.JsonSyntaxException
import app.json.JsonParser
import app.hid.license.invalidLicenseError
import app.logging.ErrorHandler

fun String.toUserSettingResponse(): UserSettingsResponse {
    return try {
        JsonParser.fromJson(this, UserSettingsResponse::class.java)
    } catch (vJse: JsonSyntaxException) {
        val sdkError = invalidLicenseError
        sdkError.message = "Invalid User Setting - Can't convert string to UserSettingsResponse - ${vJse.message}"
        ErrorHandler.emitError(sdkError)
        UserSettingsResponse()
    }
}
