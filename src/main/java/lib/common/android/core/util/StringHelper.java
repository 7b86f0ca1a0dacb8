package lib.common.android.core.util;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Whitespace counts as empty: null, "" and " \t" all return true.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
