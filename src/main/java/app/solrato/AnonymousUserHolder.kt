package app.solrato

/**
 * Process-wide holder for the anonymous device user id, set by startScanning.
 */
object AnonymousUserHolder {
    private var anonymousUserId: String? = null

    /**
     * Accepts null, which clears any earlier value.
     */
    fun setADeviceUserId(value: String?) {
        anonymousUserId = value
    }

    fun getADeviceUserId(): String? {
        return anonymousUserId
    }
}
