/*
 * Holds one global switch, false until enable() sets it.
 */
package app.keys;

public class FeatureFlags {
    public static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    private FeatureFlags() {
    }
}
