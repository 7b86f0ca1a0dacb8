/*
 * Reports biometric authentication outcomes: success, a failure with its cause, a compromised key,
 * or an unsafe device.
 */
package com.soldenix.common.ui.fingerprint

interface BiometricsCallback {
    fun onSuccess()
    fun onFailure(failureType: BiometricsResult)
    fun onCompromised()
    fun onUnsafeDevice()
}
