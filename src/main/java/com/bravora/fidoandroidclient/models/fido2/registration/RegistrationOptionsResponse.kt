/*
 * Holds the registration options a server returns, together with the OkHttp headers of the
 * response, a status and an error message.
 */
package com.bravora.fidoandroidclient.models.fido2.registration

import androidx.annotation.Keep
import com.bravora.fidoandroidclient.models.fido2.AuthenticatorSelection
import com.bravora.fidoandroidclient.models.fido2.Ext
import com.bravora.fidoandroidclient.models.fido2.PublicKey
import com.bravora.fidoandroidclient.models.fido2.Rp
import com.bravora.fidoandroidclient.models.fido2.User
import okhttp3.Headers as HttpHeaders

/**
 * Optional parts default to null, while rp and user are non-null and start as new default
 * instances; timeout is held as a string, not a number.
 */
@Keep
data class RegistrationOptionsResponse(
    var httpHeaders: HttpHeaders? = null,
    var attestation: String = "",
    var authenticatorSelection: AuthenticatorSelection? = null,
    var challenge: String = "",
    var errorMessage: String = "",
    var excludeCredentials: List<Any>? = null,
    var extensions: Ext? = null,
    var pubKeyCredParams: List<PublicKey>? = null,
    var rp: Rp = Rp(),
    var status: String = "",
    var timeout: String = "",
    var user: User = User()
)
