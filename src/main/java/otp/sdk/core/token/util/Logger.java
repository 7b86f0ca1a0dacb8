package otp.sdk.core.token.util;

import timber.log.Timber;

public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String message) {
        // A null tag falls back to "OtpSdk".
        Timber.tag(tag == null ? "OtpSdk" : tag).e(message);
    }
}
