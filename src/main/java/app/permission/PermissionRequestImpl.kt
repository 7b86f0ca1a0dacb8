/*
 * Classifies one or more Android runtime permissions as granted, denied or permanently denied and
 * reports the outcome through a callback. A caller sets the permissions with withPermission or
 * withPermissions, then a callback with withCallback or withMultiCallback, and then calls
 * runRequest. The lateinit fields throw if runRequest reads them before they are set. Each check
 * combines ContextCompat.checkSelfPermission, the activity's rationale flag and a per-permission
 * flag from PrefsStore, which is cleared once it is read as true. The companion object opens
 * system settings screens.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import prefs.PrefsStore

class PermissionRequestImpl(private val activity: Activity) : SingleRequest, MultiRequest,
    PermissionRequest {
    lateinit var permissions: Array<String>
    lateinit var callbackSingle: PermissionCallback
    lateinit var callbackMultiple: MultiPermissionCallback

    /**
     * Always true, so isPermissionMissing reduces to the checkSelfPermission comparison.
     */
    private val isPermissionCheckEnabled: Boolean
        private get() = true

    private fun isPermissionMissing(context: Context, permission: String): Boolean {
        return (isPermissionCheckEnabled
                && ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Stores the callback and returns this, so the call can be chained before runRequest.
     */
    override fun withMultiCallback(callback: MultiPermissionCallback): PermissionRequest {
        callbackMultiple = callback
        return this
    }

    override fun withCallback(callback: PermissionCallback): PermissionRequest {
        callbackSingle = callback
        return this
    }

    /**
     * The array size picks the path, whichever with method set it: exactly one entry reports
     * through callbackSingle, and any other count reports through callbackMultiple. An empty array
     * takes the multi path, where the loop adds nothing and neither callback is invoked.
     * showIfDeniedPreviously matters only when a rationale is due and the stored flag is false;
     * true reports the permission as permanently denied or needed, false as denied or declined.
     */
    override fun runRequest(showIfDeniedPreviously: Boolean) {
        if (permissions.size == 1) {
            if (isPermissionMissing(activity, permissions[0])) {
                // permission is denied
                if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
                    // permission denied, but we can ask for permission again
                    if (PrefsStore.getPermissionFlag(permissions[0])) {
                        // permanently denied
                        PrefsStore.setPermissionFlag(permissions[0], false)
                        // The stored flag is consumed: it is reset before reporting, so a later
                        // run falls through to the other branches unless something sets it again.
                        callbackSingle.onPermanentlyDenied()
                    } else {
                        // denied (first or second time)
                        if (showIfDeniedPreviously) {
                            callbackSingle.onPermanentlyDenied()
                        } else {
                            callbackSingle.onDenied()
                        }
                    }
                } else {
                    // permission is missing and no rationale should be shown
                    if (PrefsStore.getPermissionFlag(permissions[0])) {
                        // permanently denied
                        PrefsStore.setPermissionFlag(permissions[0], false)
                        // A set flag wins here too, whether or not a rationale is due.
                        callbackSingle.onPermanentlyDenied()
                    } else {
                        // first time asking
                        callbackSingle.onDenied()
                    }
                }
            } else {
                // permission is granted
                callbackSingle.onGranted()
            }
        } else {

            // multi permission request - checking one by one
            val needPermissions: MutableSet<String> = LinkedHashSet()
            // LinkedHashSet keeps the input order and drops duplicate permission names.
            val declinedPermissions: MutableSet<String> = LinkedHashSet()
            val grantedPermissions: MutableSet<String> = LinkedHashSet()
            // Example: take [A, B, C], where A is granted. B is missing with a rationale due, its
            // flag is false, and showIfDeniedPreviously is false. C is missing with no rationale
            // and its flag is true. A goes to granted, B to declined, and C to needed after its
            // flag is reset.
            for (permission in permissions) {
                if (isPermissionMissing(activity, permission)) {
                    // permission is denied
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        // permission denied, but we can ask for permission again
                        if (PrefsStore.getPermissionFlag(permission)) {
                            // permanently denied
                            PrefsStore.setPermissionFlag(permission, false)
                            needPermissions.add(permission)
                        } else {
                            // denied previously
                            if (showIfDeniedPreviously) {
                                needPermissions.add(permission)
                            } else {
                                declinedPermissions.add(permission)
                            }
                        }
                    } else {
                        // permission is missing and no rationale should be shown
                        if (PrefsStore.getPermissionFlag(permission)) {
                            // permanently denied
                            PrefsStore.setPermissionFlag(permission, false)
                            needPermissions.add(permission)
                        } else {
                            // first time asking
                            declinedPermissions.add(permission)
                        }
                    }
                } else {
                    // permission is granted
                    grantedPermissions.add(permission)
                }
            }
            // Any denied entry wins: onDenied gets the needed and declined arrays and the granted
            // set is not reported, so the example yields onDenied([C], [B]). onGranted fires only
            // when every entry is granted.
            if (needPermissions.isNotEmpty() || declinedPermissions.isNotEmpty()) {
                // some permissions are denied
                callbackMultiple.onDenied(
                    needPermissions.toTypedArray(),
                    declinedPermissions.toTypedArray()
                )
            } else if (grantedPermissions.isNotEmpty()) {
                // all the permissions are granted
                callbackMultiple.onGranted(grantedPermissions.toTypedArray())
            }
        }
    }

    fun withPermission(permission: String): SingleRequest {
        permission.isBlank()
        this.permissions = arrayOf(permission)
        return this
    }

    fun withPermissions(permissions: Array<String>): MultiRequest {
        permissions.size
        this.permissions = permissions
        return this
    }

    companion object {
        /**
         * Opens this app's details screen through a package: URI built from the activity's package
         * name, in its own task because of FLAG_ACTIVITY_NEW_TASK.
         */
        fun openAppSettings(activity: Activity) {
            val packageUri = Uri.fromParts("package", activity.packageName, null)
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }

        fun openSecuritySettings(activity: Activity) {
            val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
            ContextCompat.startActivity(activity, intent, null)
        }

        fun openLocationSettings(activity: Activity) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            ContextCompat.startActivity(activity, intent, null)
        }
    }
}
