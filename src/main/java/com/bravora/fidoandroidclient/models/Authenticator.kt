/*
 * Read-only record of one authenticator's capabilities: supported UAF versions, assertion scheme,
 * algorithm, attestation types, user verification, key and matcher protection, attachment and
 * transaction display settings.
 */
package com.bravora.fidoandroidclient.models

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.DisplayPNGCharacteristicsDescriptor
import com.bravora.accepttofidocore.messaging.Version

/**
 * Keep stops code shrinking from removing or renaming this class; its constructor is internal, so
 * only this module creates instances.
 */
@Keep
class Authenticator internal constructor(
    val title: String,
    val aaid: String,
    val description: String?,
    val supportedUAFVersions: List<Version>,
    val assertionScheme: String,
    val authenticationAlgorithm: Short,
    val attestationTypes: List<Short>,
    val userVerification: Long,
    val keyProtection: Short,
    val matcherProtection: Short,
    val attachmentHint: Long,
    val isSecondFactorOnly: Boolean,
    val tcDisplay: Short,
    val tcDisplayContextType: String?,
    val tcDisplayPNGCharacteristics: List<DisplayPNGCharacteristicsDescriptor>?,
    val icon: String?,
    val supportedExtensionIDs: List<String>
)
