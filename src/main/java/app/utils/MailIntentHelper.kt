/*
 * Provides an intent that only email apps can handle, and a helper that lists the activities able
 * to resolve any given intent. The helper uses the PackageManager overload that matches the
 * device's API level.
 */
package app.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

object MailIntentHelper {
    /**
     * ACTION_SENDTO with a bare mailto: URI matches email clients only, with no recipient filled
     * in.
     */
    val mailIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:")
    }

    @Suppress("deprecation")
    fun queryResolveActivities(activity: Activity, intent: Intent): List<ResolveInfo> =
        if (Build.VERSION.SDK_INT >= 33) {
            activity.packageManager
                .queryIntentActivities(
                    intent,
                    Build.VERSION.SDK_INT.let {
                        PackageManager.ResolveInfoFlags.of(0L)
                    },
                )
        } else {
            activity.packageManager.queryIntentActivities(
                intent,
                0,
            )
        }
}
