/*
 * Holds a transaction's content and its content type, which defaults to plain text.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class TxAuthGenericArg(
    var contentType: String = "text/plain",
    var content: String = ""
)
