/*
 * Exception that exposes the supplied text as its standard message.
 */
package app.asm.error

import app.status.AsmStatus

class ApiException2(errorCode: AsmStatus, override val message: String) : Exception(message)
