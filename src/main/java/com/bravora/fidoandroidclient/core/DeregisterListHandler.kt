/*
 * Turns the credentials that the FIDO 2.0 branch of AccepttoFIDO.deregister finds for the relying
 * party and username into a callback result.
 */
package com.bravora.fidoandroidclient.core

import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import credential.CredentialRepository
import io.reactivex.functions.Consumer

internal class DeregisterListHandler<T : Any?>(
    private val callback: UAFCallback<String?>,
    private val username: String,
) : Consumer<List<FidoCredential>> {
    override fun accept(t: List<FidoCredential>) {
        // Only exactly one match counts as registered: it goes to CredentialRepository.saveToken
        // and is reported as "success". An empty list, or more than one credential, is reported as
        // already deregistered.
        if (t.size == 1) {
            val credential = t[0]
            CredentialRepository.saveToken(credential)
            callback.onResponse("success")
        } else {
            val response =
                ErrorResponse(
                    ErrorCode.UNKNOWN,
                    "User [" + username + "] is already deregistered on server [" + AccepttoFIDO.baseUrl + "]",
                )
            callback.onError(response)
        }
    }
}
