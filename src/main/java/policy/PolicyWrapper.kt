/*
 * Forwards device lock policy requests to the injected DevicePolicyManager and returns its Result
 * unchanged.
 */
package policy

import app.security.keyguard.DevicePolicyManager
import security.DeviceLockPolicy

class PolicyWrapper(private val devicePolicyManager: DevicePolicyManager) {

    suspend fun getPolicy(): Result<DeviceLockPolicy> {
        return devicePolicyManager.getPolicy()
    }

}
