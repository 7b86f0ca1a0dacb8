package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/** The server's answer to "Get": uafRequest is the UAF message array as a string. */
@Keep
class UAFRequest {
    /**
     * statusCode and lifetimeMillis default to 0; uafRequest is a string to be parsed.
     */
    var statusCode: Int = 0
    var uafRequest: String? = null
    var op: String? = null
    var lifetimeMillis: Long = 0
}
