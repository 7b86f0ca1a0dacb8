/*
 * Options for an assertion request, which carry only the username.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class RequestAssertionOptions(
    var username: String = ""
)
