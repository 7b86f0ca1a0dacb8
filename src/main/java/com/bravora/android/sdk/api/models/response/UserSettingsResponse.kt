package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.LogLevel
import com.google.gson.annotations.SerializedName

/**
 * The settings the server holds for one account: which features the app shows and which checks
 * it enforces.
 */
data class UserSettingsResponse(
    @SerializedName("enable_applications")
    var isEnableApplications: Boolean = false,
    @SerializedName("enable_fido")
    var isEnableFido: Boolean = false,
    @SerializedName("enable_totp")
    var isEnableTOTP: Boolean = false,
    @SerializedName("enable_track")
    var isEnableTrack: Boolean = false,
    @SerializedName("enable_health")
    var isEnableHealth: Boolean = false,
    @SerializedName("enable_vault")
    var isEnableVault: Boolean = false,
    @SerializedName("enable_qr_scan")
    var isEnableQRScan: Boolean = false,
    @SerializedName("enable_policy")
    var isEnablePolicy: Boolean = false,
    @SerializedName("enable_settings")
    var isEnableSettings: Boolean = false,
    @SerializedName("enable_ble")
    var isEnableBLE: Boolean = false,
    @SerializedName("enable_hid")
    var isEnableHID: Boolean = false,
    @SerializedName("enable_custom_feature1")
    var isEnableCustomFeature1: Boolean = false,
    @SerializedName("enable_custom_feature2")
    var isEnableCustomFeature2: Boolean = false,
    @SerializedName("enable_custom_feature3")
    var isEnableCustomFeature3: Boolean = false,
    @SerializedName("dashboard_workstations")
    var isDashboardWorkstations: Boolean = false,
    @SerializedName("dashboard_workstations_auto")
    var isDashboardWorkstationsAuto: Boolean = false,
    @SerializedName("show_passcode_menu")
    var showPasscodeMenu: Boolean = false,
    @SerializedName("passcode_required_to_mfa")
    var isPasscodeRequiredToMfa: Boolean = false,
    @SerializedName("fido_required_to_mfa")
    var isFidoRequiredToMfa: Boolean = false,
    @SerializedName("passcode_ignore_if_system_pin")
    var passcodeIgnoreIfSystemPin: Boolean = false,
    @SerializedName("force_eight_digit_passcode")
    var isForceEightDigitPasscode: Boolean = false,
    @SerializedName("enable_basic_mode")
    var isEnableBasicMode: Boolean = false,
    @SerializedName("passcode_required_to_totp")
    var isPasscodeRequiredToTotp: Boolean = false,
    @SerializedName("debug_mode")
    var isDebugMode: Boolean = false,
    @SerializedName("mobile_vdi_hide_logout")
    var mobileVdiHideLogout: Boolean = false,
    @SerializedName("require_secure_storage")
    var requireSecureStorage: Boolean = false,
    @SerializedName("device_lock_enforcement")
    var deviceLockEnforcement: Boolean = false,
    @SerializedName("limit_geolocation_accuracy")
    var limitGeolocationAccuracy: Boolean = false,
    @SerializedName("mobile_dashboard_collapse")
    var mobileDashboardCollapse: Boolean = false,
    @SerializedName("secure_login_qr_scan")
    var secureLoginQrScan: Boolean = false,
    @SerializedName("disable_shield")
    var disableShield: Boolean = false,
    @SerializedName("disable_shield_and_profile")
    var disableShieldAndProfile: Boolean = false,
    @SerializedName("mobile_dashboard_poll_seconds")
    var mobileDashboardPollSeconds: Int = 30,
    @SerializedName("log_level")
    var logLevel: LogLevel = LogLevel.NONE,
    @SerializedName("mobile_foreground_location")
    var mobileForegroundLocation: ForegroundLocation? = ForegroundLocation.DISABLED,
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("mobile_phone_number")
    var mobilePhoneNumber: String? = null
) : BaseResponse(), Parcelable {

    // The order here is the contract. createFromParcel reads the 32 flags by index, then the rest
    // in this exact sequence, so adding or moving a field means changing both sides together.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // All 32 booleans go as one array: flags[0] is isEnableApplications and flags[31] is
        // disableShieldAndProfile.
        booleanArrayOf(
            isEnableApplications,
            isEnableFido,
            isEnableTOTP,
            isEnableTrack,
            isEnableHealth,
            isEnableVault,
            isEnableQRScan,
            isEnablePolicy,
            isEnableSettings,
            isEnableBLE,
            isEnableHID,
            isEnableCustomFeature1,
            isEnableCustomFeature2,
            isEnableCustomFeature3,
            isDashboardWorkstations,
            isDashboardWorkstationsAuto,
            showPasscodeMenu,
            isPasscodeRequiredToMfa,
            isFidoRequiredToMfa,
            passcodeIgnoreIfSystemPin,
            isForceEightDigitPasscode,
            isEnableBasicMode,
            isPasscodeRequiredToTotp,
            isDebugMode,
            mobileVdiHideLogout,
            requireSecureStorage,
            deviceLockEnforcement,
            limitGeolocationAccuracy,
            mobileDashboardCollapse,
            secureLoginQrScan,
            disableShield,
            disableShieldAndProfile
        ).let(parcel::writeBooleanArray)
        // This is written after the array and read back by the first readInt.
        parcel.writeInt(mobileDashboardPollSeconds)
        // Enums travel by name. logLevel is never null, and a null location is written as null and
        // read back as null.
        parcel.writeString(logLevel.name)
        parcel.writeString(mobileForegroundLocation?.name)
        parcel.writeString(username)
        parcel.writeString(mobilePhoneNumber)
    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int = 0

    // It is named CREATOR so the framework finds the static CREATOR field Parcelable requires.
    companion object CREATOR : Parcelable.Creator<UserSettingsResponse> {
        override fun createFromParcel(parcel: Parcel): UserSettingsResponse {
            // createBooleanArray gives null only for a null array, which writeToParcel never
            // writes.
            val flags = parcel.createBooleanArray()!!
            // The arguments are positional: the 32 flags fill the first 32 constructor parameters
            // in declaration order. LogLevel.valueOf throws if the written name no longer exists.
            return UserSettingsResponse(
                flags[0],
                flags[1],
                flags[2],
                flags[3],
                flags[4],
                flags[5],
                flags[6],
                flags[7],
                flags[8],
                flags[9],
                flags[10],
                flags[11],
                flags[12],
                flags[13],
                flags[14],
                flags[15],
                flags[16],
                flags[17],
                flags[18],
                flags[19],
                flags[20],
                flags[21],
                flags[22],
                flags[23],
                flags[24],
                flags[25],
                flags[26],
                flags[27],
                flags[28],
                flags[29],
                flags[30],
                flags[31],
                parcel.readInt(),
                LogLevel.valueOf(parcel.readString()!!),
                parcel.readString()?.let { ForegroundLocation.valueOf(it) },
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * New arrays start all null for the framework to fill.
         */
        override fun newArray(size: Int): Array<UserSettingsResponse?> = arrayOfNulls(size)
    }
}
