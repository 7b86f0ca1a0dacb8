package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * Empty by default, meaning no authenticators are described.
 */
@Keep
class GetInfoOut {
    var Authenticators: Array<AuthenticatorInfo> = arrayOf()
}
