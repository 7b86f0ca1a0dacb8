package secureauth.android.token.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.branonor.authenticate.core.util.StringUtil;

import secureauth.android.token.exception.StorageException;

/**
 * Keeps the app PIN (as a hash) and its configuration.
 */
public final class PinStorage {

    private static final String PREFS = "pin_storage";
    private static final String KEY_PIN = "pin";
    private static final String KEY_CONFIG = "pin_config";

    private PinStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasPin(Context context) {
        return prefs(context).contains(KEY_PIN);
    }

    /**
     * Only the hash is stored, never the PIN itself.
     */
    public static void savePin(Context context, String pin) throws StorageException {
        prefs(context).edit().putString(KEY_PIN, hash(pin)).apply();
    }

    public static boolean checkPin(Context context, String pin) throws StorageException {
        // False when no PIN is stored, because a hash never equals the null default.
        return hash(pin).equals(prefs(context).getString(KEY_PIN, null));
    }

    public static void deletePin(Context context) {
        // The config goes with the PIN, so hasPin and getPinConfig both report nothing afterwards.
        prefs(context).edit().remove(KEY_PIN).remove(KEY_CONFIG).apply();
    }

    public static String getPinConfig(Context context) throws StorageException {
        try {
            return prefs(context).getString(KEY_CONFIG, null);
        } catch (ClassCastException e) {
            throw new StorageException("Stored PIN config is unreadable", e);
        }
    }

    public static void savePinConfig(Context context, String config) throws StorageException {
        // Rejected here, because putString with null would remove the key instead of storing it.
        if (config == null) {
            throw new StorageException("No PIN config to save", null);
        }
        prefs(context).edit().putString(KEY_CONFIG, config).apply();
    }

    /**
     * SHA-256 of the PIN's bytes, Base64-encoded. Equal PINs give equal strings, which is what
     * checkPin compares.
     */
    private static String hash(String pin) throws StorageException {
        try {
            return StringUtil.encodeBase64(MessageDigest.getInstance("SHA-256").digest(StringUtil.getBytes(pin)));
        } catch (NoSuchAlgorithmException e) {
            throw new StorageException("Cannot hash the PIN", e);
        }
    }
}
