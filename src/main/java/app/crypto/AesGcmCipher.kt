package app.crypto

import android.security.keystore.UserNotAuthenticatedException
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Class `AesGcmCipher` provides a method for decrypting strings using AES/GCM encryption.
 */
internal class AesGcmCipher {
    private val cipher: Cipher = Cipher.getInstance(AES_GCM_NO_PADDING)

    private companion object {
        /**
         * The transformation string for AES/GCM encryption with no padding.
         */
        private const val AES_GCM_NO_PADDING = "AES/GCM/NoPadding"

        /**
         * Tag length for GCM tag.
         */
        private const val TAG_LENGTH = 128

        /**
         * Separator between the IV and the encrypted input.
         */
        private const val IV_SEPARATOR = ":"
    }

    /**
     * Decrypts the given encrypted data using AES/GCM algorithm.
     *
     * @param key The [Key] that is used to decrypt.
     * @param data The string containing the IV and encrypted input data separated
     *             by IV_SEPARATOR: "IV:encryptedInput".
     * @return The decrypted string.
     * @throws DecryptionException If the format of data is invalid.
     */
    @Throws(DecryptionException::class)
    fun decrypt(data: String, key: Key): String {
        // A value with zero or several ":" separators is rejected before any Base64 or cipher
        // work.
        val split = data.split(IV_SEPARATOR)
        if (split.size != 2) {
            throw DecryptionException("Decryption operation exception: incorrect format IV_SEPARATOR")
        }

        return try {

            // TAG_LENGTH is in bits: 128 bits is a 16-byte GCM tag expected at the end of the
            // decoded ciphertext.
            val ivSpec = GCMParameterSpec(TAG_LENGTH, Base64.decode(split[0], Base64.NO_WRAP))
            // Re-initialised on every call because GCM needs the IV of each message, and one
            // Cipher per instance means this object is not for concurrent use.
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
            String(cipher.doFinal(Base64.decode(split[1], Base64.NO_WRAP)), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            // Passed through untouched so callers can tell a key needing user authentication from
            // corrupt or tampered data; every other failure, including a tag mismatch, becomes
            // DecryptionException.
            if (e is UserNotAuthenticatedException) throw e
            else throw DecryptionException("Decryption operation exception: ${e.message}")
        }
    }
}
