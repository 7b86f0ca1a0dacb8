/*
 * Callback pair through which deregistration reports an error response or a success string.
 */
package com.soldenix.common.ui.fido

import com.bravora.accepttofidocore.util.ErrorResponse

interface FidoDeregisterCallback {
    fun onDeregisterFailed(errorResponse: ErrorResponse)
    fun onDeregisterSuccess(response: String)
}
