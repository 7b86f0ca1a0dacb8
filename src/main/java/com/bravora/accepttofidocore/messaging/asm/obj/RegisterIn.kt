package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * attestationType defaults to 0; the three strings must be set before reading.
 */
@Keep
class RegisterIn {
    lateinit var appID: String
    lateinit var username: String
    lateinit var finalChallenge: String
    var attestationType: Int = 0
}
