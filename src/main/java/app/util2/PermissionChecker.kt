/*
 * Checks that fine and coarse location permissions are granted. requirePermissions runs the check,
 * which rebuilds the shared missingPermissions list, and throws PermissionException naming the
 * permissions that are missing. hasPermission checks any single permission without touching that
 * list.
 */
package app.util2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import errors.PermissionException
import app.logging.Logger

object PermissionChecker {

    /*** MEMBERS ***/

    private val requiredPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Refilled by every collectMissingPermissions call and read afterwards by requirePermissions
     * to build the exception message, so the check must run before the message is built.
     */
    private var missingPermissions = mutableListOf<String>()


    /*** METHODS ***/
    private fun collectMissingPermissions(context: Context, vararg permissions: String): Boolean {
        // Replaced rather than appended to, so entries from an earlier check don't carry over.
        missingPermissions = mutableListOf()

        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it)
                    != PackageManager.PERMISSION_GRANTED) missingPermissions.add(it)
        }
        // True when nothing is missing, including when no permissions are passed.
        return missingPermissions.isEmpty()
    }

    private fun hasRequiredPermissions(applicationContext: Context): Boolean {
        return collectMissingPermissions(applicationContext, *requiredPermissions)
    }

    @Throws(PermissionException::class)
    fun requirePermissions(applicationContext: Context) {
        if (!hasRequiredPermissions(applicationContext)) {
            Logger.error("SolratoPermissions: DOES NOT have all required permissions")
            throw PermissionException("Requires the following permissions: $missingPermissions")
        }
        Logger.error("SolratoPermissions: Has all required permissions")
    }

    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
