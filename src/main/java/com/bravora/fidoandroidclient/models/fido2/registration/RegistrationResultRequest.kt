/*
 * Holds a registration result, with type defaulting to "public-key" and both ids to empty strings;
 * only response must be given.
 */
package com.bravora.fidoandroidclient.models.fido2.registration

import androidx.annotation.Keep

@Keep
data class RegistrationResultRequest(
    var id: String = "",
    var rawId: String = "",
    var response: RegistrationResponsePOJO,
    var type: String = "public-key"
)
