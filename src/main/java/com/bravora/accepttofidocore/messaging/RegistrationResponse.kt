package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * assertions defaults to an empty array; header and fcParams may be null.
 */
@Keep
class RegistrationResponse {
    var header: OperationHeader? = null
    var fcParams: String? = null
    var assertions: Array<AuthenticatorRegistrationAssertion?> = arrayOf()
}
