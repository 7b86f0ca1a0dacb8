package secureauth.android.token.common

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic

import timber.log.Timber

object HashUtil {
    private const val TAG = "HashUtil"

    /**
     * Get an HMACSHA1 hash
     *
     * @param seed seed bytes used as the key
     * @param data data to hash
     * @return Message digest in byte array
     */
    @JvmStatic
    fun createHMACSHA1(seed: ByteArray, data: ByteArray): ByteArray? {
        return javaHMACSHA("HmacSHA1", seed, data)
    }

    /**
     * Get an HMACSHA256 hash
     *
     * @param seed seed bytes used as the key
     * @param data data to hash
     * @return Message digest in byte array
     */
    fun createHMACSHA256(seed: ByteArray, data: ByteArray): ByteArray? {
        return javaHMACSHA("HmacSHA256", seed, data)
    }

    /**
     * Returns null if the algorithm is unavailable or the key is rejected, so callers must handle
     * a missing hash. With HMAC-SHA1 the output is 20 bytes, with HMAC-SHA256 it is 32.
     */
    private fun javaHMACSHA(algo: String, seed: ByteArray, data: ByteArray): ByteArray? {
        try { // Compute the HMAC with the given algorithm
            val hmacSha = Mac.getInstance(algo)
            // The key is tagged with the algorithm name the Mac reports, so init accepts it for
            // this Mac.
            val signingKey = SecretKeySpec(seed, hmacSha.algorithm)
            hmacSha.init(signingKey)
            return hmacSha.doFinal(data)
        } catch (e: NoSuchAlgorithmException) {
            Timber.d("Failed to create hash: %s", e.localizedMessage)
        } catch (e: InvalidKeyException) {
            Timber.d("Failed to create hash: %s", e.localizedMessage)
        }
        return null
    }
}
