package com.bravora.accepttofidocore.messaging.asm

import androidx.annotation.Keep

/**
 * These six constants are the request types an ASMRequest can carry.
 */
@Keep
enum class Request {
    GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
