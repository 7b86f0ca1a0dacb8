/*
 * Converts a stored transition account into an SDK account. The extension function works out the
 * URL, name and passcode settings from the record and its JSON PIN config, then builds the license
 * and user settings through the helpers below. Missing or blank values fall back to fixed
 * defaults. createAccountId is a separate helper that prefixes an enrollment code or a random UUID
 * with "sa_".
 */
package account.migration

import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.LogLevel
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.branonor.authenticate.db.entities.PinConfig
import com.branonor.authenticate.db.entities.TransitionAccount
import app.json.JsonParser
import java.util.Calendar
import java.util.UUID

fun TransitionAccount.toItsMeAccount(pairingUid: String): ItsMeAccount {
    // Enrollment type 1 is an enrollment by URL
    val url = if (enrollmentType == 1) url ?: "https://examplesoft.example/" else "https://examplesoft.example/"

    // A null or empty name becomes "User".
    val accountName = accountName?.takeIf { it.isNotEmpty() } ?: "User"
    // The timestamp is the current time at mapping, not a value taken from the stored record.
    val timeStamp = Calendar.getInstance().timeInMillis

    // pinConfig is stored as a JSON string. When it is null, the timeout becomes 0 and both
    // passcode flags are false.
    val pinConfig = pinConfig?.let { JsonParser.fromJson(it, PinConfig::class.java) }

    val passcodeTimeout = pinConfig?.timeout ?: 0

    // Example: length 6 gives (true, true), length 4 gives (true, false), and null gives (false,
    // false).
    val (isPasscodeEnabled, isForceEightDigitPasscode) = getPasscodeFlags(pinConfig?.length)
    val license = createLicense(url, name)
    val userSettings = createUserSettings(accountName, isPasscodeEnabled, isForceEightDigitPasscode, passcodeTimeout)

    return ItsMeAccount(
        pairingUid,
        license,
        timeStamp,
        accountName,
        userSettings,
        false,
        if (enrollmentType == 1) {
            PairingSource.URL
        } else {
            PairingSource.QR
        },
        accountType = AccountProvider.SECUREAUTH,
        issuer = issuer
    )
}

/**
 * A blank or null license id becomes "Examplesoft", and a blank URL becomes the default site.
 */
fun createLicense(url: String, licenseId: String?): ItsMeLicense {
    val name = licenseId?.takeIf { it.isNotBlank() } ?: "Examplesoft"
    val licenseUrl = url.takeIf { it.isNotBlank() } ?: "https://examplesoft.example/"

    return ItsMeLicense(name, licenseUrl, false, true)
}

fun createUserSettings(
    username: String,
    isPasscodeEnabled: Boolean,
    isForceEightDigitPasscode: Boolean,
    passcodeTimeout: Int
): UserSettingsResponse {
    return UserSettingsResponse(
        username = username,
        isEnableSettings = true,
        showPasscodeMenu = true,
        isEnableTrack = true,
        isEnableTOTP = true,
        isDebugMode = false,
        isDashboardWorkstations = false,
        isForceEightDigitPasscode = isForceEightDigitPasscode,
        isEnableQRScan = true,
        isPasscodeRequiredToTotp = isPasscodeEnabled,
        isEnableFido = false,
        logLevel = LogLevel.MINIMAL
    )
}

fun createAccountId(enrollmentCode: String? = null): String {
    // A null or empty code falls back to a random UUID. For example, "abc" yields "sa_abc".
    val uid = enrollmentCode.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString()
    return "sa_$uid"
}

fun getPasscodeFlags(length: Int?): Pair<Boolean, Boolean> {
    return when {
        // A zero or negative length counts as no passcode. Any positive length enables one, and
        // only lengths above 4 force eight digits.
        length == null || length <= 0 -> false to false
        else -> true to (length > 4)
    }
}
