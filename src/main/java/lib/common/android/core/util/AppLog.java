package lib.common.android.core.util;

import android.util.Log;

/**
 * App-wide log with one tag prefix; verbose traces only when set up for them.
 */
public final class AppLog {

    /**
     * These are process-wide. Until setup runs, traces are dropped and tags carry no prefix.
     */
    private static boolean verbose = false;
    private static String prefix = "";

    private AppLog() {
    }

    public static void setup(boolean verboseEnabled, String tagPrefix) {
        verbose = verboseEnabled;
        prefix = tagPrefix == null ? "" : tagPrefix;
    }

    /**
     * Throws on a null source only when verbose is on.
     */
    public static void trace(Object source, String message) {
        if (verbose) {
            Log.v(tag(source.getClass().getSimpleName()), message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag(tag), message, throwable);
    }

    private static String tag(String tag) {
        // For example, prefix "App" with tag "Main" gives "App:Main".
        return prefix.isEmpty() ? tag : prefix + ":" + tag;
    }
}
