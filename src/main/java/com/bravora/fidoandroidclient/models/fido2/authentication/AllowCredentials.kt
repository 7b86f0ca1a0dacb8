/*
 * Names one allowed credential; its type defaults to the WebAuthn public-key value.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class AllowCredentials(
    var type: String = "public-key",
    var id: String = "",
)
