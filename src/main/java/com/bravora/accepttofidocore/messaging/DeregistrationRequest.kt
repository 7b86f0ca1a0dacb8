package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * authenticators defaults to empty; header must be assigned before it is read.
 */
@Keep
class DeregistrationRequest {
    lateinit var header: OperationHeader
    var authenticators: Array<DeregisterAuthenticator> = arrayOf()
}
