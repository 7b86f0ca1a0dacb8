package app.pairing.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricManager
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * What the app tells the cloud enrolment service about this device and itself.
 */
class DeviceInfo {

    /**
     * The HTTP date of this moment (RFC 1123, GMT), as sent in the Date header and signed.
     */
    val currentDate: String
        get() = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date())

    /**
     * A null ANDROID_ID becomes an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * If DEVICE_NAME is unset, the manufacturer and model are joined by a space.
     */
    fun getDeviceName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?: "${Build.MANUFACTURER} ${Build.MODEL}"

    fun getPackageName(context: Context): String = context.packageName

    /**
     * URLEncoder form-encodes the label, so spaces become '+': "My App" gives "My+App".
     */
    fun getAppLabelEncoded(context: Context): String =
        URLEncoder.encode(context.applicationInfo.loadLabel(context.packageManager).toString(), "UTF-8")

    /**
     * A missing versionName is sent as empty.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * The kinds of biometric sign-in this device can do right now.
     */
    fun getAuthenticatorTypes(context: Context): Array<String> {
        // Weak biometrics count too; any result but success, such as nothing enrolled, gives no
        // types.
        val canUseBiometrics = BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        // Whatever the biometric kind, the only type sent is "fingerprint".
        return if (canUseBiometrics) arrayOf("fingerprint") else emptyArray()
    }
}
