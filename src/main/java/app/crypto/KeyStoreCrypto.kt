package app.crypto

import java.security.Key

/**
 * Object `KeyStoreCrypto` provides methods for performing decryption operations using a key stored in an Android KeyStore.
 */
public object KeyStoreCrypto {
    /**
     * Null until initKeyStore runs; every decrypt of non-empty data before then throws
     * KeyStoreEmptyException.
     */
    private var keyStoreManager: KeyStoreManager? = null

    /**
     * Decrypts the given encrypted data using the default key.
     *
     * @param data The string containing the IV and encrypted input data.
     * @return The decrypted string.
     * @throws DecryptionException if decryption of given data fails.
     * @throws KeyStoreEmptyException if KeyStoreCrypto was not initialized hence no KeyStore is available.
     */
    @JvmStatic
    fun decrypt(data: String): String {
        // Empty input maps to empty output without touching the KeyStore, so it works even before
        // initKeyStore.
        if (data.isEmpty()) return ""
        // A fresh AesGcmCipher per call avoids sharing one Cipher across threads.
        return withKey { key -> AesGcmCipher().decrypt(data, key) }
    }

    private fun <R> withKey(operation: (Key) -> R): R {
        val key = keyStoreManager?.getOrCreateKey()
            ?: throw KeyStoreEmptyException("KeyStore null: Did you called initKeyStore()")
        return operation(key)
    }

    /** Operation used to initialize keystore for entire lifecycle of the process */
    public fun initKeyStore() {
        // Calling again replaces the manager but keeps the same alias, so the stored key is
        // reused.
        keyStoreManager = KeyStoreManager()
    }
}
