/*
 * Carries the parameters of a registration options request: requested attestation, defaulting to
 * direct, authenticator selection criteria, and the user's name and display name.
 */
package com.bravora.fidoandroidclient.models.fido2.registration

import androidx.annotation.Keep
import com.bravora.fidoandroidclient.models.fido2.AuthenticatorSelection

@Keep
data class RegistrationOptionsRequest(
    var attestation: String = "direct",
    var authenticatorSelection: AuthenticatorSelection = AuthenticatorSelection(),
    var username: String = "",
    var displayName: String = ""
)
