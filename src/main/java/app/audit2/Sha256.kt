/*
 * Hashes the string's UTF-8 bytes with SHA-256 and concatenates each digest byte's hex text
 * without separators.
 */
package app.audit2

import java.security.MessageDigest

fun String.toSHA256(): String {
    val hexChars = this.toByteArray(Charsets.UTF_8).let {
        val algorithm = MessageDigest.getInstance("SHA-256")
        algorithm.digest(it)
    }.map {
        Integer.toHexString(it.toInt())
    }
    return hexChars.joinToString("", limit = 40)
}
