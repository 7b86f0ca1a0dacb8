package secureauth.android.token.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the token app, read from its preferences by load().
 */
public final class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String KEY_LOGGING = "logging_enabled";
    private static final String KEY_ACCEPTANCES = "acceptances";

    private static AppSettings instance;

    private final SharedPreferences prefs;
    /**
     * Cached copy; it stays false until load() or setLoggingEnabled() runs.
     */
    private boolean loggingEnabled;

    private AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        prefs.edit().putBoolean(KEY_LOGGING, enabled).apply();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void load() {
        // The stored value wins; with none stored, the cached value is kept.
        loggingEnabled = prefs.getBoolean(KEY_LOGGING, loggingEnabled);
    }

    /**
     * Counts the accepted requests per type, provider and realm.
     */
    public void recordAcceptance(String type, String provider, String realm) {
        // One counter per combination, e.g. type "push", provider "p", realm "r" gives
        // "acceptances:push:p:r".
        String key = KEY_ACCEPTANCES + ":" + type + ":" + provider + ":" + realm;
        // A missing key counts from 0, so the first acceptance stores 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
