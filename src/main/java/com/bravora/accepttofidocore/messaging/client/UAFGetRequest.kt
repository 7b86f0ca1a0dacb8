package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/** The body of the server's "Get" call: the operation and who it is for. */
@Keep
class UAFGetRequest {
    /**
     * op is a plain string here, not the Operation enum; previousRequest may be null.
     */
    var op: String? = null
    var previousRequest: String? = null
    var context: UAFContext? = null
}
