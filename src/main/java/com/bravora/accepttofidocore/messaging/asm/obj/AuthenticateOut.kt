package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * Both fields are required; reading either one before it is set throws.
 */
@Keep
class AuthenticateOut {
    lateinit var assertion: String
    lateinit var assertionScheme: String
}
