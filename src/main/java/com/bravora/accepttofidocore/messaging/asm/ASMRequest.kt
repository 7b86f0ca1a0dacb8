package com.bravora.accepttofidocore.messaging.asm

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.Version

/**
 * args is generic so one envelope carries every request type; authenticatorIndex defaults to 0.
 */
@Keep
class ASMRequest<T> {
    var requestType: Request? = null
    var asmVersion: Version? = null
    var authenticatorIndex: Int = 0
    var args: T? = null
}
