package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * keyID is required and throws if read unset; aaid may be null.
 */
@Keep
class DeregisterAuthenticator {
    var aaid: String? = null
    lateinit var keyID: String
}
