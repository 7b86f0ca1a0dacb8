/*
 * FIDO2 extension settings, each field nullable, including biometric performance bounds.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class Ext(
    var biometricPerfBounds: BiometricPerfBounds?,
    var exts: Boolean?,
    var loc: Boolean?,
    var uvi: Boolean?,
    var uvm: Boolean?
)
