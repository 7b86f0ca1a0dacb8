package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * Both appID and keyID are required; reading either one unset throws.
 */
@Keep
class DeregisterIn {
    lateinit var appID: String
    lateinit var keyID: String
}
