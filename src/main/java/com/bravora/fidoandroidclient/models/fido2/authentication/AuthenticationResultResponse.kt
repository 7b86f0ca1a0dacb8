/*
 * Carries a result's HTTP headers, status and error text, all nullable and defaulting to null.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep
import okhttp3.Headers as HttpHeaders

@Keep
data class AuthenticationResultResponse(
    var httpHeaders: HttpHeaders? = null,
    var status: String? = null,
    var errorMessage: String? = null,
)
