/*
 * Packages an assertion for submission; response has no default, so every constructor call must
 * supply it.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class AuthenticationResultRequest(
    var id: String = "",
    var rawId: String = "",
    var response: AuthenticationResponsePOJO,
    var type: String = "public-key",
    var extensions: Extensions? = null,
)
