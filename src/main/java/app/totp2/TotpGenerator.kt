/*
 * Computes HOTP and TOTP codes with HMAC-SHA1. The TOTP entry points turn Unix seconds into a step
 * counter. generateHotp hashes that counter and cuts a decimal code of the requested length from
 * the hash. Both current-time entry points return an empty code when the key is empty.
 */
package app.totp2

import app.encoding.Base32
import io.reactivex.Single
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * One-time codes: HOTP (RFC 4226) and TOTP (RFC 6238) with HMAC-SHA1.
 */
object TotpGenerator {

    private const val ALGORITHM = "HmacSHA1"

    /**
     * Code for a Base32 secret at the current time; an empty secret yields an empty code.
     */
    fun generate(secret: String?, interval: Int, digits: Int): Single<String> {
        return Single.fromCallable {
            val key = Base32.decode(secret.orEmpty())
            if (key.isEmpty()) "" else generateTotp(key, System.currentTimeMillis() / 1000, interval, digits)
        }
    }

    fun generateSimpleTOTP(key: ByteArray?, interval: Int, digits: Int): String {
        return if (key == null || key.isEmpty()) "" else generateTotp(key, System.currentTimeMillis() / 1000, interval, digits)
    }

    fun generateTotp(key: ByteArray, epochSeconds: Long, interval: Int, digits: Int): String {
        // Integer division: with interval 30, second 59 gives counter 1 and second 60 gives
        // counter 2.
        return generateHotp(key, epochSeconds / interval, digits)
    }

    fun generateHotp(key: ByteArray, counter: Long, digits: Int): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(key, "RAW"))
        // The counter is hashed as 8 big-endian bytes, which is ByteBuffer's default order.
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        // The low nibble gives an offset from 0 to 15, so offset + 3 stays inside the 20-byte
        // SHA-1 hash.
        val offset = hash[hash.size - 1].toInt() and 0xf
        // Masking the first byte with 0x7f keeps the 31-bit value non-negative.
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
                ((hash[offset + 1].toInt() and 0xff) shl 16) or
                ((hash[offset + 2].toInt() and 0xff) shl 8) or
                (hash[offset + 3].toInt() and 0xff)
        var modulus = 1L
        repeat(digits) { modulus *= 10 }
        // With digits 6 the modulus is 1000000, and a remainder of 42 is padded to 000042.
        return (binary % modulus).toString().padStart(digits, '0')
    }
}
