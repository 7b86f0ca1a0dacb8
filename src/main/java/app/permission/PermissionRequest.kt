package app.permission

/**
 * A built permission request: runRequest checks the permissions and reports to the callback.
 */
interface PermissionRequest {
    fun runRequest(showIfDeniedPreviously: Boolean)

    /**
     * PermissionsHelper.request goes through this default, so it always passes false.
     */
    fun request() = runRequest(false)

    object PermissionsHelper {
        fun request(request: PermissionRequest) {
            request.request()
        }
    }
}
