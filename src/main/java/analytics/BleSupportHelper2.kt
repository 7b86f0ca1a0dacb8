package analytics

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import app.utils.Analytics

/** Reports whether the paired device can use Bluetooth LE. */
object BleSupportHelper2 {
    /**
     * A null activity logs no event.
     */
    fun checkSupport(activity: Activity?) {
        val context = activity ?: return
        Analytics.logEvent("BLE_SUPPORT", Bundle().apply {
            // SUPPORTED is the feature flag of the device running this code.
            putBoolean("SUPPORTED", context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        })
    }
}
