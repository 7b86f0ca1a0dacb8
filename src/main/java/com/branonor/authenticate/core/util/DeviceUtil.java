package com.branonor.authenticate.core.util;

import static com.branonor.authenticate.core.util.LogUtil.LOGE;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Utility class for accessing device information.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    private static final String DEVICE_NAME = "device_name";

    /**
     * Gets the Android ID of the device.
     *
     * @param context The owning context.
     * @return The Android ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(
            context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the consumer-friendly device name
     */
    public static String getDeviceName(Context context) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        // DEVICE_NAME is a non-empty constant, so this branch is always taken and the model
        // fallback is never reached; the global setting itself may still be null.
        if (!StringUtil.isNullOrEmpty(DEVICE_NAME)) {
            return Settings.Global.getString(context.getContentResolver(), DEVICE_NAME);
        }

        return getDeviceModel();
    }

    /**
     * Returns the device model
     */
    private static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns the OS version
     */
    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Gets a human-readable string containing the device name followed by its OS version.
     *
     * @param context the owning context
     * @return the formatted device name and OS version
     */
    public static String getDeviceNameAndVersion(Context context) {
        String name = getDeviceName(context);
        // Format is "<name>,Android <release>"; the name may be "null" if the global setting is
        // missing.
        return name + "," + getDeviceType() + " " + getOSVersion();
    }

    /**
     * Returns whether the device is secure.
     *
     * @param context The context used to verify if the pattern is enabled.
     * @return {@code true} if a pattern, PIN, or any other keyguard is enabled. {@code false} otherwise.
     */
    public static boolean isDeviceSecure(Context context) {
        boolean result;
        // ChromeBooks, detected by the ARC device-management feature, are always reported as
        // secure.
        if (isChromeBook(context)) {
            result = true;
        } else if (Build.VERSION.SDK_INT < 23) {
            result = isPatternEnabled(context) || isKeyguardSecure(context);
        } else {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            result = manager.isDeviceSecure();
        }
        return result;
    }

    private static boolean isPatternEnabled(Context context) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        try {
            // If the setting is missing, this is treated as not enabled and returns false.
            result = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            // Not enabled
            LOGE(TAG, "The pattern setting was not found", e);
        }
        return result;
    }

    private static boolean isKeyguardSecure(Context context) {
        KeyguardManager method = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean result = false;
        if (method != null) {
            try {
                result = method.isKeyguardSecure();
            } catch (Exception ex) {
                LOGE(TAG, "Failed KeyguardManager isKeyguardSecure call", ex);
            }
        }
        return result;
    }

    private static boolean isChromeBook(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Device operating system.
     */
    public static String getDeviceType() {
        String result;
        result = "Android";
        return result;
    }
}
