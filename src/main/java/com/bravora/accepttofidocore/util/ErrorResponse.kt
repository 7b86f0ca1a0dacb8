package com.bravora.accepttofidocore.util

import androidx.annotation.Keep

/**
 * Pairs a code with readable text; both are fixed when constructed.
 */
@Keep
class ErrorResponse(val errorCode: ErrorCode, val errorDescription: String)
