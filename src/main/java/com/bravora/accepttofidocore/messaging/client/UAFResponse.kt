package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/**
 * uafResponse stays null until set.
 */
@Keep
class UAFResponse {
    var uafResponse: String? = null
}
