package secureauth.android.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small state of the token app kept beside its accounts: push token, lock flag and the version of
 * the account list last sent to a watch.
 */
public final class AccountStore {

    private static final String PREFS = "account_store";
    private static final String KEY_TOKEN = "push_token";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_DATA_VERSION = "data_version";

    /**
     * One instance per process, created lazily under the class lock; it holds only the application
     * context.
     */
    private static AccountStore instance;

    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    public void saveToken(String token) {
        // apply() writes asynchronously, but a read right after still sees the new value in
        // memory.
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void setLocked(boolean locked) {
        prefs.edit().putBoolean(KEY_LOCKED, locked).apply();
    }

    public long getDataVersion() {
        // -1 means no version has been stored yet.
        return prefs.getLong(KEY_DATA_VERSION, -1L);
    }

    public void setDataVersion(long version) {
        prefs.edit().putLong(KEY_DATA_VERSION, version).apply();
    }
}
