/*
 * Keeps AES keys in the Android Keystore under caller-chosen aliases and uses them to turn strings
 * into a self-contained encrypted form and back. createKey generates a key through the shared
 * keyGenerator. The key lands in the shared keyStore. encrypt and decrypt look that key up and get
 * a cipher from getCipher, then re-initialise it for their own direction. encrypt returns
 * "Base64(IV)##Base64(ciphertext)", and decrypt expects exactly that shape. A key must exist under
 * the alias before encrypt or decrypt can succeed, and nearly every failure is logged and rethrown
 * unchanged.
 */
package app.resources2

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.logging.Logger
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

object SettingsStore {
    /**
     * Assigned once in init and then shared by every method; lateinit because it is only set
     * inside initKeyStore.
     */
    private lateinit var keyStore: KeyStore
    private lateinit var keyGenerator: KeyGenerator

    /**
     * The keystore is loaded before the generator is created; an exception rethrown here aborts
     * initialisation of the object, so the first access to SettingsStore fails.
     */
    init {
        initKeyStore()
        initKeyGenerator()
    }

    private fun initKeyGenerator() {
        try {
            // Using the AndroidKeyStore provider makes generateKey store the new key in the
            // keystore under the spec's alias instead of returning loose key material.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (ex: NoSuchAlgorithmException) {
            Logger.exception(ex, "Error get instance of KeyGenerator")
            throw ex
        } catch (ex: NoSuchProviderException) {
            Logger.exception(ex, "Error get instance of KeyGenerator")
            throw ex
        }
    }

    private fun initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            // An AndroidKeyStore instance must be loaded before use; null means no stream or
            // password, since this keystore has no file to read.
            keyStore.load(null)
        } catch (ex: KeyStoreException) {
            Logger.exception(ex, "Error get Instance of KeyStore key")
            throw ex
        } catch (ex: CertificateException) {
            Logger.exception(ex, "Error get Instance of KeyStore key")
            throw ex
        } catch (ex: IOException) {
            Logger.exception(ex, "Error get Instance of KeyStore key")
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            Logger.exception(ex, "Error get Instance of KeyStore key")
            throw ex
        }
    }

    @Throws(Exception::class)
    fun decrypt(alias: String?, cipherText: String): String {
        lateinit var decryptedData: String
        try {
            val secretKey = (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
            // Splits the stored form at the separator; for "aXY=##Y3Q=" this gives ["aXY=",
            // "Y3Q="], the IV and the ciphertext.
            val ss = cipherText.split(Regex("##")).toTypedArray()
            // Base64 output never contains '#', so a value from encrypt always splits into two
            // parts; text without the separator gives one part and is rejected here.
            if (ss.size != 2) {
                Logger.error("Can't decrypt text; IV not found")
                // This plain Exception matches none of the catch clauses below, so it propagates
                // logged only by the error line above.
                throw Exception("Can't decrypt text; IV not found.")
            }
            Logger.info("IV = %s", ss[0])
            Logger.info("TEXT = %s", ss[1])
            val cipher = getCipher(alias)
            val spec = IvParameterSpec(Base64.decode(ss[0], Base64.NO_WRAP))
            // Re-initialises in decrypt mode with the stored IV, replacing the encrypt-mode setup
            // that getCipher left on the cipher.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            // Decodes as UTF-8 to mirror the charset encrypt used when producing the bytes.
            decryptedData = String(cipher.doFinal(Base64.decode(ss[1], Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (ex: BadPaddingException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: IllegalBlockSizeException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: CertificateException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: KeyStoreException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: IOException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: InvalidAlgorithmParameterException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: InvalidKeyException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: UnrecoverableEntryException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        } catch (ex: NoSuchPaddingException) {
            Logger.exception(ex, "Error decrypting key [alias=%s]", alias)
            throw ex
        }
        return decryptedData
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(
            IOException::class,
            InvalidKeyException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class,
            CertificateException::class,
            NoSuchPaddingException::class
    )
    fun getCipher(alias: String?): Cipher {
        return try {
            // This transformation must agree with the block mode and padding set in createKey, or
            // initialising the cipher with the keystore key fails.
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // Fails fast with an unchecked exception when no key exists for the alias, before any
            // key lookup.
            if (!keyStore.containsAlias(alias)) {
                throw RuntimeException("KeyStore key is missing [alias=]")
            }
            val key = keyStore.getKey(alias, null) as SecretKey
            // Leaves the cipher ready for encryption; encrypt and decrypt both initialise it again
            // before use.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Logger.debug("Init Cipher success")
            cipher
        } catch (ex: RuntimeException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: CertificateException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: KeyStoreException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: IOException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: NoSuchPaddingException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: UnrecoverableKeyException) {
            Logger.error("init Cipher")
            throw ex
        } catch (ex: InvalidKeyException) {
            Logger.error("init Cipher")
            throw ex
        }
    }

    @Throws(
            IOException::class,
            InvalidAlgorithmParameterException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            NoSuchProviderException::class,
            CertificateException::class
    )
    fun createKey(alias: String?, userAuthRequired: Boolean) {
        try {
            // Returns early when the alias is already taken, so a second call never replaces the
            // key and its userAuthRequired argument has no effect on the existing key.
            if (keyStore.containsAlias(alias)) {
                Logger.debug("Creating an already existing key [alias=%s]", alias)
                return
            }

            val purpose: Int = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            // CBC with PKCS7 padding matches "AES/CBC/PKCS7Padding" in getCipher; both key
            // purposes are granted because one key serves encrypt and decrypt.
            val parameterSpecBuilder = KeyGenParameterSpec.Builder(alias!!, purpose)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            if (userAuthRequired) {
                // Only set when requested; otherwise the builder's default leaves the key usable
                // without user authentication.
                parameterSpecBuilder.setUserAuthenticationRequired(true)
            }
            // The shared generator is re-initialised on each call, so the spec from a previous
            // alias does not carry over.
            keyGenerator.init(parameterSpecBuilder.build())
            keyGenerator.generateKey()
        } catch (ex: KeyStoreException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        } catch (ex: NoSuchProviderException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        } catch (ex: InvalidAlgorithmParameterException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        } catch (ex: CertificateException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        } catch (ex: IOException) {
            Logger.exception(ex, "Error creating key [alias=%s]", alias)
            throw ex
        }
    }

    fun encrypt(keyAlias: String, initialText: String): String {
        lateinit var encryptedText: String
        // Empty input is rejected before any keystore access, so an empty string never gets an
        // encrypted form.
        if (initialText.isEmpty()) {
            Logger.debug("Encrypt empty text - skip")
            throw Exception("Error encrypting text; Value cannot be empty.")
        }
        try {
            val secretKey = (keyStore.getEntry(
                    keyAlias,
                    null
            ) as KeyStore.SecretKeyEntry).secretKey
            val cipher = getCipher(keyAlias)
            // Initialising in encrypt mode without parameters makes the provider choose a fresh
            // random IV for this call, so the same text encrypts differently each time.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            val encryptedData = cipher.doFinal(initialText.toByteArray(Charsets.UTF_8))
            // Reads the IV the cipher actually used; decrypt needs it to rebuild the
            // IvParameterSpec.
            val encodedIV = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
            val encodedText = Base64.encodeToString(encryptedData, Base64.NO_WRAP)
            Logger.info("IV = %s", encodedIV)
            Logger.info("TEXT = %s", encodedText)
            // Stored form: Base64 IV and Base64 ciphertext joined by "##"
            encryptedText = encodedIV + "##" + encodedText
            Logger.info("Encrypted text %s", encodedText)
        } catch (ex: IOException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: InvalidKeyException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: UnrecoverableEntryException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: NoSuchPaddingException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: BadPaddingException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: IllegalBlockSizeException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: CertificateException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: KeyStoreException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        } catch (ex: NullPointerException) {
            Logger.exception(ex, "Error encrypting key [alias=%s]", keyAlias)
            throw ex
        }
        // Reached only when the try block completed, so encryptedText has always been assigned
        // here.
        return encryptedText
    }
}
