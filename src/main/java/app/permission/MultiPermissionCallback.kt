package app.permission

/**
 * Outcome of a multi-permission check; onGranted is called only when every requested permission is
 * held.
 */
interface MultiPermissionCallback {
    fun onGranted(grantedPermissions: Array<String?>?)

    /**
     * @param needPermissions permissions that must be granted.
     * @param disabledPermissions permissions that were declined.
     */
    fun onDenied(
        needPermissions: Array<String?>?,
        disabledPermissions: Array<String?>?
    )
}
