package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.Transaction

/**
 * keyIDs and transaction may be null; appID and finalChallenge must be set.
 */
@Keep
class AuthenticateIn {
    lateinit var appID: String
    var keyIDs: Array<String>? = null
    lateinit var finalChallenge: String
    var transaction: Array<Transaction>? = null
}
