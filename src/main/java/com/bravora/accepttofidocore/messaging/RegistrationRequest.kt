package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * All three are lateinit, so reading any of them before it is set throws.
 */
@Keep
class RegistrationRequest {
    lateinit var header: OperationHeader
    lateinit var challenge: String
    lateinit var username: String
}
