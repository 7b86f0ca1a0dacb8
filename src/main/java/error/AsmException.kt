package error

import app.status.AsmStatus

/**
 * Carries the AsmStatus alongside the message, so callers can branch on the status.
 */
class AsmException(val status: AsmStatus, message: String) : Exception(message)
