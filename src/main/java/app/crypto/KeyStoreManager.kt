package app.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.UserNotAuthenticatedException
import java.security.Key
import java.security.KeyStore
import javax.crypto.KeyGenerator

/**
 * Class `KeyStoreManager` is responsible for managing the KeyStore instance,
 * creating and retrieving cryptographic keys.
 */
internal class KeyStoreManager {
    private val keyStore: KeyStore

    init {
        // Loading in init means construction itself throws KeyStoreOperationException if the
        // Android KeyStore is unavailable.
        keyStore = loadKeyStore()
    }

    /**
     * Loads the KeyStore instance.
     *
     * @return The loaded KeyStore instance.
     * @throws KeyStoreOperationException if an error occurs while loading the KeyStore.
     */
    private fun loadKeyStore(): KeyStore {
        try {
            // The AndroidKeyStore provider takes no stream or password, so load(null) is the
            // required form.
            return KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        } catch (e: Exception) {
            throw KeyStoreOperationException("KeyStore createKeyStore exception: ${e.message}")
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store using the specified key generation parameters.
     *
     * @throws KeyStoreOperationException if an error occurs while creating the symmetric key.
     */
    fun createSymmetricKey(): Key {
        try {
            // Generating through the AndroidKeyStore provider stores the key under
            // KEY_AUTHENTICATE inside the KeyStore rather than returning loose key material.
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                KEY_AUTHENTICATE,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            ).apply {
                // GCM with no padding must match AesGcmCipher's AES/GCM/NoPadding transformation,
                // or cipher init fails.
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            }
            keyGenerator.init(keyGenParameterSpec.build())

            return keyGenerator.generateKey()
        } catch (e: UserNotAuthenticatedException) {
            // Rethrown unwrapped so the authentication requirement reaches the caller instead of a
            // generic KeyStoreOperationException.
            throw e
        } catch (e: Exception) {
            throw KeyStoreOperationException("KeyStore createKeyStoreSymmetricKey exception: ${e.message}")
        }
    }

    /**
     * Gets the key associated with the specified [KEY_AUTHENTICATE] from the key store.
     *
     * @return The key associated with the [KEY_AUTHENTICATE] or null if it does not exist.
     */
    fun getKey(): Key? = runCatching { keyStore.getKey(KEY_AUTHENTICATE, null) }.getOrNull()

    /**
     * Retrieves the cryptographic key associated with the specified [KEY_AUTHENTICATE].
     * If the key does not exist, a new symmetric key is created.
     *
     * @return The cryptographic key associated with the [KEY_AUTHENTICATE].
     */
    fun getOrCreateKey(): Key = getKey()
        ?: if (keyStore.containsAlias(KEY_AUTHENTICATE)) {
            throw KeyStoreOperationException("KeyStore getKey exception: existing key could not be read")
        } else {
            createSymmetricKey()
        }

    /**
     * Changing KEY_AUTHENTICATE orphans the existing key, so data encrypted earlier can no longer
     * be decrypted.
     */
    companion object KeyStoreManagerDefaults {
        /** Property for keystore, by which it can be identified */
        const val KEY_AUTHENTICATE = "Authenticate"

        /** Target ANDROID_KEY_STORE */
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
