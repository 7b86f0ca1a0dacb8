/*
 * Fingerprint result callback that discards every result it receives.
 */
package com.soldenix.basic.dashboard.ui

import com.soldenix.common.ui.fingerprint.BiometricsResult

internal object IgnoreFingerprintResult : (BiometricsResult) -> Unit {
    override fun invoke(it: BiometricsResult) {
    }
}
