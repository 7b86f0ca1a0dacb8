/*
 * Requests authentication options for a username, with user verification defaulting to preferred.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class AuthenticationOptionsRequest(
    var username: String = "",
    var userVerification: String = "preferred",
)
