package com.bravora.accepttofidocore.crypto

import java.security.MessageDigest

object SHA {
    /**
     * algorithm is a JCA name like "SHA-256"; an unknown name throws NoSuchAlgorithmException.
     */
    @JvmStatic
    fun sha(data: ByteArray, algorithm: String): ByteArray = MessageDigest.getInstance(algorithm).digest(data)

    /** SHA-256 of the UTF-8 text, Base64url encoded. */
    @JvmStatic
    fun sha256(text: String): String = Base64url.encodeToString(sha(text.toByteArray(Charsets.UTF_8), "SHA-256"))
}
