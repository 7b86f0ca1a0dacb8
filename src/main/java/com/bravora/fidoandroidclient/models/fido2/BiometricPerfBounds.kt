/*
 * Biometric performance bounds, given as a false accept rate and a false reject rate.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class BiometricPerfBounds(
    var FAR: Double,
    var FRR: Double
)
