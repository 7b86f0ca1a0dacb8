package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * Both fields stay null unless set; content is kept as the given string.
 */
@Keep
class Transaction {
    var contentType: String? = null
    var content: String? = null
}
