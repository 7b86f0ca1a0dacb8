// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.seos.access.apdu;

public enum StatusWord {
    APPLET_SELECT_FAILED,
    BYTES_REMAINING,
    CLA_NOT_SUPPORTED,
    COMMAND_NOT_ALLOWED,
    CONDITIONS_NOT_SATISFIED,
    CORRECT_LENGTH,
    DATA_INVALID,
    FILE_FULL,
    FILE_INVALID,
    FILE_NOT_FOUND,
    FUNC_NOT_SUPPORTED,
    INCORRECT_P1P2,
    INS_NOT_SUPPORTED,
    NO_ERROR,
    RECORD_NOT_FOUND,
    SECURE_MESSAGING_INCORRECT,
    SECURITY_STATUS_NOT_SATISFIED,
    UNKNOWN,
    WRONG_DATA,
    WRONG_LENGTH,
    WRONG_P1P2
}
