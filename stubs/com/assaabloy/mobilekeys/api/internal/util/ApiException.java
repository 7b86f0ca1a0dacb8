// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

public class ApiException extends RuntimeException {
    private final InternalErrorCode errorStatus;

    public ApiException(InternalErrorCode errorStatus) {
        this(errorStatus, null, errorStatus.name());
    }

    public ApiException(InternalErrorCode errorStatus, String message) {
        this(errorStatus, null, message);
    }

    public ApiException(InternalErrorCode errorStatus, Throwable cause) {
        this(errorStatus, cause, errorStatus.name());
    }

    public ApiException(InternalErrorCode errorStatus, Throwable cause, String message) {
        super(message, cause);
        this.errorStatus = errorStatus;
    }

    public InternalErrorCode getErrorStatus() {
        return errorStatus;
    }
}
