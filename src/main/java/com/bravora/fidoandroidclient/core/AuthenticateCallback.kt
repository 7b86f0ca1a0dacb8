/*
 * Chains authentication's two steps: AccepttoFIDO.authenticate hands this to authenticatePrefetch,
 * and a successful prefetch then starts the real authentication with the same activity and
 * authenticator.
 */
package com.bravora.fidoandroidclient.core

import android.app.Activity
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

internal class AuthenticateCallback constructor(
    private val activity: Activity,
    private val authenticator: AccepttoFIDOAuthenticator,
    private val callback: UAFCallback<String?>,
) : UAFCallback<String?> {
    override fun onResponse(response: String?) {
        // The prefetch response must be non-null here, because it becomes the prefetchRequest of
        // the four-argument authenticate.
        AccepttoFIDO.authenticate(this.activity, this.authenticator, response!!, this.callback)
    }

    override fun onError(errorResponse: ErrorResponse) {
        callback.onError(errorResponse)
    }
}
