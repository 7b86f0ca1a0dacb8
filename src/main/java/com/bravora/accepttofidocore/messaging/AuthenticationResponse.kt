package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * assertions starts empty, never null, but its entries may be null.
 */
@Keep
class AuthenticationResponse {
    var header: OperationHeader? = null
    var fcParams: String? = null
    var assertions: Array<AuthenticatorSignAssertion?> = arrayOf()
}
