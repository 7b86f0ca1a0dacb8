/*
 * Reports whether a runtime permission is currently granted to the given context.
 */
package app.keys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * checkSelfPermission exists only from API 23, and the annotation does not check this at
     * runtime.
     */
    @TargetApi(23)
    public static final boolean hasPermission(final Context context, final String permission) {
        return context.checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED;
    }
}
