/*
 * Authenticator selection criteria for a FIDO2 request, defaulting to a platform authenticator, no
 * resident key and preferred user verification.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class AuthenticatorSelection(
    var authenticatorAttachment: String = "platform",
    var requireResidentKey: Boolean? = false,
    var residentKey: Boolean = false,
    var userVerification: String = "preferred"
)
