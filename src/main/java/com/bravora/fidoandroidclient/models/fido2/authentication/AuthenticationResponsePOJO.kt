/*
 * Holds the encoded parts of an assertion response; userHandle is optional and defaults to null.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class AuthenticationResponsePOJO(
    var clientDataJSON: String,
    var authenticatorData: String,
    var signature: String,
    var userHandle: String? = null
)
