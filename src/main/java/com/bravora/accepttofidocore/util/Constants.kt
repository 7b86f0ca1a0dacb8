package com.bravora.accepttofidocore.util

/**
 * A process-wide switch that starts off and is read when needed.
 */
object Constants {
    /** Set when the server is an interop (conformance) server rather than the Acceptto one. */
    @JvmStatic
    var isInterop = false
}
