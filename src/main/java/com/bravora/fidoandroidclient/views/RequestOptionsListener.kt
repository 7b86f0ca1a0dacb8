/*
 * Receives the credentials stored for a relying party and user. When there is exactly one, it
 * builds the FIDO2 sign request for it and passes the request to the supplied callback.
 */
package com.bravora.fidoandroidclient.views

import common.decodeBase64
import com.bravora.fido2demo.model.authenticationModel.AuthenticationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType
import io.reactivex.functions.Consumer

internal class RequestOptionsListener(
    private val function: (PublicKeyCredentialRequestOptions) -> Unit,
    private val response: AuthenticationOptionsResponse
) : Consumer<List<FidoCredential>> {
    override fun accept(credentials: List<FidoCredential>) {
        // With zero or several credentials nothing is built, the callback is not called and no
        // prompt is launched.
        if (credentials.size == 1) {
            val credential = credentials[0]
            // The allow list names only the stored credential id. The challenge is Base64-decoded
            // from the server reply, and the rpId and timeout are copied unchanged.
            val options: PublicKeyCredentialRequestOptions =
                PublicKeyCredentialRequestOptions.Builder()
                    .setRpId(response.rpId)
                    .setAllowList(
                        listOf(
                            PublicKeyCredentialDescriptor(
                                PublicKeyCredentialType.PUBLIC_KEY.toString(),
                                credential.credentialId,
                                null
                            )
                        )
                    )
                    .setChallenge(response.challenge.decodeBase64())
                    .setTimeoutSeconds(response.timeout)
                    .build()
            function(options)
        }
    }
}
