/*
 * Carries the options for a FIDO2 authentication, with HTTP headers, a status and an error
 * message; every field has a default, so an empty instance can be built and filled in later.
 */
package com.bravora.fido2demo.model.authenticationModel

import androidx.annotation.Keep

import com.bravora.fidoandroidclient.models.fido2.authentication.AllowCredentials
import com.bravora.fidoandroidclient.models.fido2.authentication.Extensions

import okhttp3.Headers as HttpHeaders

@Keep
data class AuthenticationOptionsResponse(
    var httpHeaders: HttpHeaders? = null,
    var challenge: String = "",
    var timeout: Double? = 0.0,
    var rpId: String = "",
    var allowCredentials: List<AllowCredentials>? = null,
    var userVerification: String = "preferred",
    var extensions: Extensions? = null,
    var status: String = "",
    var errorMessage: String = ""

)
