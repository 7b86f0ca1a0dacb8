package lib.auth.client.core.util;

import timber.log.Timber;

/**
 * Logs under the simple class name of the calling object.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(Object source, String message) {
        Timber.tag(tag(source)).d(message);
    }

    public static void debug(Object source, String message, Throwable throwable) {
        Timber.tag(tag(source)).d(throwable, message);
    }

    public static void info(Object source, String message) {
        Timber.tag(tag(source)).i(message);
    }

    public static void warn(Object source, String message) {
        Timber.tag(tag(source)).w(message);
    }

    /**
     * The tag is the runtime simple name, so a subclass logs under its own name and an anonymous
     * class under "". A null source logs under "AuthClient".
     */
    private static String tag(Object source) {
        return source == null ? "AuthClient" : source.getClass().getSimpleName();
    }
}
