/*
 * Room type converters for account rows. Enums are stored as their ordinal Int, and the license,
 * profile and settings objects as JSON text. Writers use JsonParser.toJson. Readers use
 * parseLicense for the license, toUserSettingResponse for the settings and JsonParser for the
 * profile. Null stays null in both directions.
 */
package app.account.db

import androidx.room.TypeConverter
import app.json.JsonParser
import app.hid.license.parseLicense
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import app.pairing.model.SessionStatus
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.toUserSettingResponse

class EnumAndJsonConverters {
    @TypeConverter
    fun accountStatusToInt(accountStatus: SessionStatus): Int {
        // Storing the ordinal ties stored rows to declaration order. Adding or reordering
        // SessionStatus constants remaps existing rows: a stored 1 then reads as whichever
        // constant is declared second.
        return accountStatus.ordinal
    }

    @TypeConverter
    fun accountTypeToInt(accountType: AccountProvider): Int {
        return accountType.ordinal
    }

    @TypeConverter
    fun enrollmentTypeToInt(enrollmentType: PairingSource): Int {
        return enrollmentType.ordinal
    }

    @TypeConverter
    fun intToAccountStatus(value: Int): SessionStatus {
        // values()[value] throws ArrayIndexOutOfBoundsException for a stored int outside the
        // enum's range, for example 3 for an enum with three constants.
        return SessionStatus.values()[value]
    }

    @TypeConverter
    fun intToAccountType(value: Int): AccountProvider {
        return AccountProvider.values()[value]
    }

    @TypeConverter
    fun intToEnrollmentType(value: Int): PairingSource {
        return PairingSource.values()[value]
    }

    @TypeConverter
    fun licenseToJson(license: ItsMeLicense?): String? {
        license ?: return null
        return JsonParser.toJson(license)
    }

    @TypeConverter
    fun licenseFromJson(value: String?): ItsMeLicense? {
        value ?: return null
        return value.parseLicense()
    }

    @TypeConverter
    fun profileFromJson(value: String?): UserProfileResponse? {
        value ?: return null
        return JsonParser.fromJson(value, UserProfileResponse::class.java)
    }


    @TypeConverter
    fun settingsFromJson(value: String?): UserSettingsResponse? {
        value ?: return null
        return value.toUserSettingResponse()
    }

    @TypeConverter
    fun profileToJson(userProfileResponse: UserProfileResponse?): String? {
        // Passes null through like the early-return converters, written as an expression.
        return if (userProfileResponse == null) null else JsonParser.toJson(userProfileResponse)
    }

    @TypeConverter
    fun settingsToJson(userSettingsResponse: UserSettingsResponse?): String? {
        return if (userSettingsResponse == null) null else JsonParser.toJson(userSettingsResponse)
    }
}
