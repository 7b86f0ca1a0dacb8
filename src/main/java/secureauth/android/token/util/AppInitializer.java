package secureauth.android.token.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * First-start set-up of the token app: gives the install its device id.
 */
public final class AppInitializer {

    private static final String PREFS = "app_init";
    private static final String KEY_DEVICE_ID = "device_id";

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        // Only makes sure the id exists from the first start on.
        getDeviceId(context);
    }

    /**
     * Synchronized so that two first calls cannot each make and store a different id. The value
     * given to apply() is returned by later reads at once, though it reaches the disk later.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
