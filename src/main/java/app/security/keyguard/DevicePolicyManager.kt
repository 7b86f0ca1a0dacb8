package app.security.keyguard

import security.DeviceLockPolicy

interface DevicePolicyManager {
    /**
     * Failures come back as a failed Result rather than being thrown.
     */
    suspend fun getPolicy(): Result<DeviceLockPolicy>
}
