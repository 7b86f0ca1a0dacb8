package com.bravora.accepttofidocore.crypto

import java.security.SecureRandom

/**
 * Salt generation in the bcrypt format ("$2a$" cost "$" 22 characters of bcrypt base64).
 */
object BCrypt {
    private const val ALPHABET = "./ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    @JvmStatic
    @JvmOverloads
    fun gensalt(logRounds: Int = 10): String {
        val salt = ByteArray(16)
        random.nextBytes(salt)
        val sb = StringBuilder("\$2a\$")
        if (logRounds < 10) sb.append('0')
        sb.append(logRounds).append('$')
        var bits = 0
        var value = 0
        for (b in salt) {
            // High bits overflow away, but only the low bits still pending are ever read.
            value = (value shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 6) {
                bits -= 6
                sb.append(ALPHABET[(value shr bits) and 0x3f])
            }
        }
        // The leftover bits are shifted up so they fill the top of one last character.
        if (bits > 0) sb.append(ALPHABET[(value shl (6 - bits)) and 0x3f])
        return sb.toString()
    }
}
