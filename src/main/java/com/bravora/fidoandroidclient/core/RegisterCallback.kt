/*
 * Links registration's prefetch to its completion: a successful prefetch response becomes the
 * prefetchRequest for the five-argument register, run with the same activity, username and
 * authenticator.
 */
package com.bravora.fidoandroidclient.core

import android.app.Activity
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

internal class RegisterCallback constructor(
    private val activity: Activity,
    private val username: String,
    private val authenticator: AccepttoFIDOAuthenticator,
    private val callback: UAFCallback<String?>,
) : UAFCallback<String?> {
    override fun onResponse(response: String?) {
        AccepttoFIDO.register(this.activity, this.username, this.authenticator, response!!, this.callback)
    }

    override fun onError(errorResponse: ErrorResponse) {
        // A prefetch error ends the flow here, so the register step never starts.
        callback.onError(errorResponse)
    }
}
