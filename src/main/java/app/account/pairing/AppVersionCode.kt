/*
 * Returns this app's own version code from its package info, or 0 when the package lookup fails.
 */
package app.account.pairing

import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.soldenix.common.ItsMeApplication

/** Returns the versionCode of the installed app. */
interface AppVersionCode {
    companion object Impl {
        fun getVersionCode(): Long {
            return try {
                val context = ItsMeApplication.instance.baseContext
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // The compat helper reads the long version code on newer Android releases and the
                // int field on older ones.
                PackageInfoCompat.getLongVersionCode(packageInfo)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                0L
            }
        }
    }
}
