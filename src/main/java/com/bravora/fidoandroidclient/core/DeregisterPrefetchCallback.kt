/*
 * Second half of UAF deregistration: startUsernameDeregister receives this, it sends the prefetch
 * response to FidoOperations.deregister with the stored activity, and it passes prefetch errors
 * straight to the caller.
 */
package com.bravora.fidoandroidclient.core

import android.app.Activity
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import app.fido2.FidoOperations

internal class DeregisterPrefetchCallback constructor(
    private val activity: Activity,
    private val callback: UAFCallback<String?>,
) : UAFCallback<String?> {
    override fun onResponse(response: String?) {
        FidoOperations.deregister(this.activity, response!!, this.callback)
    }

    override fun onError(errorResponse: ErrorResponse) {
        callback.onError(errorResponse)
    }
}
