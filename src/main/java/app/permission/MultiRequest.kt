package app.permission

/**
 * Builder step reached through withPermissions, before the request runs.
 */
interface MultiRequest {
    /**
     * Set multi callback for permission request
     *
     * @param callback multi permission callback
     * @return request object
     */
    fun withMultiCallback(callback: MultiPermissionCallback): PermissionRequest
}
