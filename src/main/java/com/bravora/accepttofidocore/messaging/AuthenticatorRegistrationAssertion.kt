package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * Both fields stay null until set; the scheme names the assertion's format.
 */
@Keep
class AuthenticatorRegistrationAssertion {
    var assertionScheme: String? = null
    var assertion: String? = null
}
