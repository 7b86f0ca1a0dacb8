/*
 * Callback pair through which registration reports an error response or a Boolean result.
 */
package com.soldenix.common.ui.fido

import com.bravora.accepttofidocore.util.ErrorResponse

interface FidoRegisterCallback {
    fun onRegisterFailed(errorResponse: ErrorResponse)
    fun onRegisterSuccess(response: Boolean)
}
