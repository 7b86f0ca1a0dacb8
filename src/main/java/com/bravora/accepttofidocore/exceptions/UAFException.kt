package com.bravora.accepttofidocore.exceptions

/**
 * Base for all UAF failures; the message may be null.
 */
open class UAFException(message: String?) : Exception(message)
