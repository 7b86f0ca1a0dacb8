package com.bravora.accepttofidocore.client

/**
 * The channel binding value the client sends for a TLS server certificate: none is known to the
 * app, so it stays empty.
 */
object AttestCert {
    @JvmField
    val base64DERCert: String = ""
}
