package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * One appID with all its key IDs; keyIDs defaults to empty, never null.
 */
@Keep
class AppRegistration {
    var appID: String? = null
    var keyIDs: Array<String> = arrayOf()
}
