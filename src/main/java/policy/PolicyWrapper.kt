package policy

import app.security.keyguard.DevicePolicyManager

class PolicyWrapper(private val devicePolicyManager: DevicePolicyManager) {

    /**
     * Returns the manager's policy as is, with no typing or null handling.
     */
    fun getPolicy(): Any? {
        return devicePolicyManager.getPolicy()
    }

}
