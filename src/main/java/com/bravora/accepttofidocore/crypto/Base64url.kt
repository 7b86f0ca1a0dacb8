package com.bravora.accepttofidocore.crypto

import android.util.Base64

/**
 * Base64 with the URL-safe alphabet and no padding or line breaks, as UAF messages use it.
 */
object Base64url {
    /**
     * With no padding or wrap, "ab" becomes "YWI" rather than "YWI=", on one line.
     */
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

    @JvmStatic
    fun encodeToString(data: ByteArray): String = Base64.encodeToString(data, FLAGS)

    @JvmStatic
    fun encode(data: ByteArray): ByteArray = Base64.encode(data, FLAGS)

    @JvmStatic
    fun decode(data: String): ByteArray = Base64.decode(data, FLAGS)
}
