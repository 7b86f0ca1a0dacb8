package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/**
 * userName may be null when no user is named for the call.
 */
@Keep
class UAFContext {
    var userName: String? = null
}
