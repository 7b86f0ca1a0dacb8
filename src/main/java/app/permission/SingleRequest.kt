package app.permission

/**
 * Builder step reached through withPermission, before the request runs.
 */
interface SingleRequest {
    /**
     * Set callback for permission request
     *
     * @param callback single permission callback
     * @return request object
     */
    fun withCallback(callback: PermissionCallback): PermissionRequest
}
