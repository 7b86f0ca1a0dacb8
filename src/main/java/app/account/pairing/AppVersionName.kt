/*
 * Returns this app's own version name from its package info, or the text "unknown" when the
 * package lookup fails.
 */
package app.account.pairing

import android.content.pm.PackageManager
import com.soldenix.common.ItsMeApplication

/** Returns the versionName string of the installed app. */
interface AppVersionName {
    companion object Impl {
        fun getVersionName(): String {
            return try {
                val context = ItsMeApplication.instance.baseContext
                // Flags value 0 asks for no extra package details.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                "unknown"
            }
        }
    }
}
