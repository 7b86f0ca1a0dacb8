/*
 * Failure causes passed to onFailure: a cancellation, a prompt error code, or a BiometricManager
 * availability status code.
 */
package com.soldenix.common.ui.fingerprint

sealed class BiometricsResult {
    object CancelledResult : BiometricsResult()
    data class BiometricsPromptError(val code: Int) : BiometricsResult()
    data class BiometricsResultFailure(val code: Int) : BiometricsResult()
}
