package app.pairing.core

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The HMAC signing of cloud enrolment and push replies: the key is the SHA-256 of a secret both
 * sides know, the signature is HMAC-SHA256 in Base64.
 */
class CryptoCodec {

    /**
     * Returns the 32-byte SHA-256 of the secret, used as the HMAC key, or null if the digest
     * fails.
     */
    fun signWithSharedSecret(secret: String): ByteArray? = runCatching {
        MessageDigest.getInstance("SHA-256").digest(toUtf8Bytes(secret))
    }.getOrNull()

    fun hmacText(text: String, key: ByteArray): String {
        // An empty key gives an empty signature, because SecretKeySpec would throw on it.
        if (key.isEmpty()) return ""
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return encodeBase64(mac.doFinal(toUtf8Bytes(text)))
    }

    /**
     * NO_WRAP keeps the result on one line, as a header value needs.
     */
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun toUtf8Bytes(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)
}
