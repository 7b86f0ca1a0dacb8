// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api;

public enum MobileKeysApiErrorCode {
    INVALID_INVITATION_CODE,
    ENDPOINT_NOT_SETUP,
    SDK_BUSY,
    DEVICE_NOT_ELIGIBLE,
    DEVICE_SETUP_FAILED,
    INTERNAL_ERROR,
    SDK_INCOMPATIBLE,
    SERVER_UNREACHABLE
}
