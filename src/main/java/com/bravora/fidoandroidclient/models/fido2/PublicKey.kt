/*
 * Public key credential parameter: a numeric algorithm identifier with its type string.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class PublicKey(
    var alg: Int,
    var type: String
)
