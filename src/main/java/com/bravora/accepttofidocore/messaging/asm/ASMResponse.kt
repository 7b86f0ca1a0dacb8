package com.bravora.accepttofidocore.messaging.asm

import androidx.annotation.Keep

/**
 * statusCode defaults to 0; responseData stays null unless data is set.
 */
@Keep
class ASMResponse<T> {
    var statusCode: Int = 0
    var responseData: T? = null
}
