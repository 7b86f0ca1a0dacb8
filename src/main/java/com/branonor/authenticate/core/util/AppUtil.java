package com.branonor.authenticate.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Utility class for working with applications.
 */
public class AppUtil {

    /**
     * Gets the id of the application.
     *
     * @param context The owning context.
     * @return The package name of the application.
     */
    public static String getApplicationId(Context context) {
        // Returns the package name, not a build-time identifier.
        String id;
        id = context.getPackageName();
        return id;
    }

    /**
     * Gets the name of the application.
     *
     * @param context The owning context.
     * @return The human-readable name of the application.
     */
    public static String getApplicationName(Context context) {
        String name;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = context.getApplicationInfo();
        // Falls back to "(unknown)" when there is no ApplicationInfo; the cast assumes the label
        // is a String.
        name = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return name;
    }

}
