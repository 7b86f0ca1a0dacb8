/*
 * Builds random tokens by printing 130 SecureRandom bits in base 32, which gives at most 26
 * characters.
 */
package app.asm.facet

import java.math.BigInteger
import java.security.SecureRandom

object RandomTokenGenerator {
    private val random: SecureRandom = SecureRandom()
    fun generateToken(): String {
        return BigInteger(130, random).toString(32)
    }
}
