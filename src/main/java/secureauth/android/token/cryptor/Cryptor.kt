package secureauth.android.token.cryptor

import crypto.KeyStoreManager

/**
 * Encrypts OTP seeds with the app's AES key before they are stored, and decrypts them for display.
 */
object Cryptor {

    private const val KEY_ALIAS = "TOTP_AES_KEY_CBC"

    /**
     * When the key store returns null, both methods return an empty string instead.
     */
    @JvmStatic
    fun encryptAES(value: String): String = KeyStoreManager.encryptAes(KEY_ALIAS, value) ?: ""

    @JvmStatic
    fun decryptAES(value: String): String = KeyStoreManager.decryptAes(KEY_ALIAS, value) ?: ""
}
