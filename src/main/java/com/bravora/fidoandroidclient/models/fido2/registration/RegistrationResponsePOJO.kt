/*
 * Holds a registration's client data JSON and attestation object, each kept as a string.
 */
package com.bravora.fidoandroidclient.models.fido2.registration

import androidx.annotation.Keep

@Keep
data class RegistrationResponsePOJO(
    var clientDataJSON: String = "",
    var attestationObject: String = ""
)
