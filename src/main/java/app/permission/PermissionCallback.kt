/*
 * Reports a single permission's result: granted, denied, or permanently denied.
 */
package app.permission

interface PermissionCallback {
    fun onPermanentlyDenied()
    fun onDenied()
    fun onGranted()
}
