package com.bravora.accepttofidocore.exceptions

import com.bravora.accepttofidocore.util.ErrorCode

/**
 * Carries the UAF error code, so a catcher can report more than the message.
 */
class UAFClientException(val errorCode: ErrorCode, message: String?) : UAFException(message)
