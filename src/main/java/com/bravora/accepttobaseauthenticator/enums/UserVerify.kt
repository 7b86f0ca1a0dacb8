package com.bravora.accepttobaseauthenticator.enums

/** User verification methods (FIDO Registry of Predefined Values, 3.1). */
enum class UserVerify(val id: Long) {
    /**
     * Each id is a single bit, so several methods combine by OR into one mask.
     */
    USER_VERIFY_PRESENCE(0x01),
    USER_VERIFY_FINGERPRINT(0x02),
    USER_VERIFY_PASSCODE(0x04)
}
