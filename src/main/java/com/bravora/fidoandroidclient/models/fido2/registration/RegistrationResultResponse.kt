/*
 * Holds a registration outcome: OkHttp headers, status and errorMessage start null, while result
 * starts as a default Result().
 */
package com.bravora.fidoandroidclient.models.fido2.registration

import androidx.annotation.Keep
import com.bravora.fidoandroidclient.models.fido2.Result
import okhttp3.Headers as HttpHeaders

@Keep
data class RegistrationResultResponse(
    var httpHeaders: HttpHeaders? = null,
    var result: Result = Result(),
    var status: String? = null,
    var errorMessage: String? = null
)
