package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * header and challenge must be set before they are read; transaction stays null when absent.
 */
@Keep
class AuthenticationRequest {
    lateinit var header: OperationHeader
    lateinit var challenge: String
    var transaction: Array<Transaction>? = null
}
