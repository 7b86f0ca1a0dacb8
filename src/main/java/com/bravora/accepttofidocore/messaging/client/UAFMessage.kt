package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/**
 * The whole UAF message is one string, which stays null until set.
 */
@Keep
class UAFMessage {
    var uafProtocolMessage: String? = null
}
