/*
 * Enumerates twenty-three fragment identifiers, including three numbered custom-feature constants;
 * as enum values, each has a fixed name and ordinal.
 */
package app.totp.convert

enum class FragmentId {
    FRAG_HISTORY,
    FRAG_QR_SCAN,
    FRAG_TOTP,
    FRAG_SETTINGS,
    FRAG_APPLICATIONS,
    FRAG_VAULT,
    FRAG_BLE,
    FRAG_HID,
    FRAG_HID_REGISTER,
    FRAG_HID_AUDIT,
    FRAG_FIDO,
    FRAG_CUSTOM_FEATURE_1,
    FRAG_CUSTOM_FEATURE_2,
    FRAG_CUSTOM_FEATURE_3,
    FRAG_TRANSACTION_DETAIL,
    FRAG_APPLICATION_DETAIL,
    FRAG_LANGUAGE,
    FRAG_QUICK_ACCESS,
    FRAG_SOLRATO,
    FRAG_DEVICES,
    FRAG_ACCOUNT_SETTING,
    FRAG_BASIC_MODE,
    FRAG_HELP_DESK
}
