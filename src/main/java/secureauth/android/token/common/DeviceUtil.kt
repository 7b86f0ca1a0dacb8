package secureauth.android.token.common

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.provider.Settings

import com.branonor.authenticate.core.util.StringUtil
import timber.log.Timber

object DeviceUtil {
    private const val TAG = "DeviceUtil"
    private const val DEVICE_NAME = "device_name"

    /**
     * Get the device "android ID"
     *
     * @param context
     * @return device ID
     */
    fun getDeviceId(context: Context): String {
        // The ANDROID_ID value is per device and may change after a factory reset.
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Get the device name.  Try the global device name setting.  If that's not available
     * get the "Build.MODEL".
     *
     * @param context
     * @return device name
     */
    fun getDeviceName(context: Context): String {
        // The global device_name setting can be null or empty on some devices, and then
        // Build.MODEL is used instead.
        val deviceName = Settings.Global.getString(context.contentResolver, DEVICE_NAME)
        return if (!StringUtil.isNullOrEmpty(deviceName)) {
            deviceName
        } else {
            getDeviceModel()
        }
    }

    /**
     * Get the device model
     * @return  the device model (i.e. Nexus One)
     */
    fun getDeviceModel(): String {
        return Build.MODEL
    }

    /**
     * @return The current OS release version on the device (i.e. "10")
     */
    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Get a comma delimited string for the account enrollment.
     *
     * Format:  "<device>,<device-type> <OS version>"
     * i.e. "Pixel 3,Android 10"
     *
     * @return device name, device-type (i.e. "Android") & OS version
     */
    fun getDeviceNameAndVersion(context: Context): String {
        // A comma separates the name from the type, so a device name that contains a comma makes
        // the split ambiguous.
        return "${getDeviceName(context)},${deviceType} ${getOSVersion()}"
    }

    /**
     * Check if the device is secure (i.e. pin, pattern, or fingerprint)
     *
     * @param context
     * @return boolean on if the device is secure
     */
    fun isDeviceSecure(context: Context): Boolean {
        // ChromeOS is always reported as secure and skips the keyguard query.
        val device = if (isChromeBook(context)) {
            true
        } else {
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.isDeviceSecure
        }
        return device
    }

    /**
     * Is the pattern enabled on the device?
     */
    private fun isPatternEnabled(context: Context): Boolean {
        val contentResolver = context.contentResolver
        return try {
            // Only the value 1 counts as enabled. A missing setting is treated as disabled rather
            // than thrown.
            1 == Settings.Secure.getInt(contentResolver, Settings.Secure.LOCK_PATTERN_ENABLED)
        } catch (snfe: Settings.SettingNotFoundException) {
            Timber.e("The pattern setting was not found: $snfe")
            false
        }
    }

    /**
     * Checks whether the keyguard is secured; false if the call fails.
     */
    private fun isKeyguardSecure(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        try {
            // Any failure of the call is logged and read as not secure.
            return keyguardManager.isKeyguardSecure
        } catch (e: Exception) {
            Timber.e("Failed KeyguardManager isKeyguardSecure call: $e")
        }
        return false
    }

    /**
     * Detects Chrome OS through its ARC device management system feature.
     * @param context
     * @return boolean if OS is ChromeOS
     */
    private fun isChromeBook(context: Context): Boolean {
        // This feature flag is present on ChromeOS with ARC and absent on ordinary Android
        // devices.
        return context.packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }

    val deviceType: String
        get() = "Android"
}
