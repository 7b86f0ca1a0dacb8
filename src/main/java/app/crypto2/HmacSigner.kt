/*
 * Computes an HMAC-SHA256 tag of data keyed by seed, returning null instead of throwing when the
 * algorithm or the key is rejected.
 */
package app.crypto2

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import app.logging.Logger

object HmacSigner {

    private fun hmac(algorithmName: String, seed: ByteArray, data: ByteArray): ByteArray? {
        try {
            val salt: Mac = Mac.getInstance(algorithmName)
            // The key spec takes its algorithm name from the Mac instance, so key and Mac always
            // agree on the name passed in.
            val secretKeySpec = SecretKeySpec(seed, salt.algorithm)
            salt.init(secretKeySpec)
            return salt.doFinal(data)
        } catch (e: NoSuchAlgorithmException) {
            Logger.log("Failed to create hash: %s", e.localizedMessage)
        } catch (e: InvalidKeyException) {
            Logger.log("Failed to create hash: %s", e.localizedMessage)
        }

        return null
    }

    fun sign(seed: ByteArray, data: ByteArray): ByteArray? {
        return hmac("HmacSHA256", seed, data)
    }
}
