/*
 * Holds credential data with a nested User; status and errorMessage default to null, while every
 * other field starts empty or zero.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class Result(
    var publicKey: String = "",
    var user: User = User(),
    var credType: String = "",
    var aaguid: String = "",
    var credentialId: String = "",
    var counter: Int = 0,
    var status: String? = null,
    var errorMessage: String? = null
) {

}
