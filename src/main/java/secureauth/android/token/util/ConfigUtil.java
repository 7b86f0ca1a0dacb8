package secureauth.android.token.util;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Configuration of the token app that comes from the device: managed restrictions and the
 * installed email apps.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * Settings stay enabled unless a managed configuration turns them off.
     */
    public static boolean isSettingsEnabled(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager == null ? null : manager.getApplicationRestrictions();
        // No restrictions manager, no bundle, or a bundle without the key all leave settings
        // enabled; only an explicit false turns them off.
        return restrictions == null || restrictions.getBoolean("settings_enabled", true);
    }

    public static List<ResolveInfo> getEmailApps(Context context) {
        // Lists the apps that handle a mailto: address; the list is empty when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
