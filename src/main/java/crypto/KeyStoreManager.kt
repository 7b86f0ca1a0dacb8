/*
 * Wraps the Android Keystore as a process-wide singleton: on first access it loads the keystore
 * and an AES key generator bound to it, and later calls work on those two shared fields. createKey
 * stores a CBC/PKCS7 AES key under an alias; encryptAes and decryptAes look that key up, take a
 * cipher from createCipher and re-init it for their own direction. AES output is one string, the
 * Base64 IV and the Base64 ciphertext joined by "##", which decryptAes splits again. Both decrypt
 * methods and deleteKey log caught errors and return null or false; createKey and encryptAes log
 * and rethrow the exceptions they catch.
 */
package crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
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
import app.logging.Logger

/**
 * Менеджер прав безопасности. Управляет доступом к ключам, генерирует ключи, шифрует/дешифрует данные <br></br>
 * Компонент является оболочкой над AndroidKeyStore
 */
object KeyStoreManager {

    /**
     * Provider name passed to both KeyStore.getInstance and KeyGenerator.getInstance, so keys are
     * generated in and read from the same keystore.
     */
    private const val KEYSTORE_NAME = "AndroidKeyStore"
    /**
     * Code strings passed as the first format argument of log messages and substituted into their
     * leading %s.
     */
    private const val INNER_ERROR = "-0141"
    private const val INNER_DECRYPT_ERROR = "-0144"
    /**
     * Templates take the code first and the alias second, matching the argument order of the
     * Logger calls that use them.
     */
    private const val EXISTING_KEY_ERROR = "%s Creating an already existing key [alias=%s]"
    private const val ERROR_CREATE_KEY = "%s Error creating key [alias=%s]"
    private const val ERROR_ENCRYPT_STRING = "%s Error encrypting key [alias=%s]"

    /**
     * Both fields are set once by the init block below and never reassigned.
     */
    private lateinit var keyStore: KeyStore
    private lateinit var keyGenerator: KeyGenerator

    /**
     * Runs on first access of the object, loading the keystore before creating the generator; an
     * exception thrown here escapes object initialization, so the first use of KeyStoreManager
     * fails instead of yielding a half-set-up object.
     */
    init {
        initKeyStore()
        initKeyGenerator()
    }

    /**
     * Инициализация класса, генерирующего ключи
     *
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private fun initKeyGenerator() {
        try {
            // Bound to the keystore provider, so generateKey stores the key in the keystore under
            // the spec's alias.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME)
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e, "Error get instance of KeyGenerator %s", INNER_ERROR)
            throw e
        } catch (e: NoSuchProviderException) {
            Logger.exception(e, "Error get instance of KeyGenerator %s", INNER_ERROR)
            throw e
        }
    }

    /**
     * Инициализация KeyStore<br></br>
     * Для дальнейшего использования KeyStore должен быть обязательно инициализирован
     */
    private fun initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_NAME)
            // load(null) is required before any lookup; the Android Keystore takes no stream or
            // password, and an unloaded KeyStore throws KeyStoreException on use.
            keyStore.load(null)
        } catch (e: KeyStoreException) {
            Logger.exception(e, "%s Error get Instance of KeyStore", INNER_ERROR)
            throw e
        } catch (e: CertificateException) {
            Logger.exception(e, "%s Error get Instance of KeyStore", INNER_ERROR)
            throw e
        } catch (e: IOException) {
            Logger.exception(e, "%s Error get Instance of KeyStore", INNER_ERROR)
            throw e
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e, "%s Error get Instance of KeyStore", INNER_ERROR)
            throw e
        }

    }

    /**
     * Генерация секретного AES-ключа
     *
     * @param keyAlias                      Идентификатор ключа
     * @param isUserAuthenticationRequired  Флаг, указывающий на необходимость аутентификации пользователя для учёта ключа
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    fun createKey(keyAlias: String?, isUserAuthenticationRequired: Boolean) {
        try {
            // An existing alias is kept as is: no new key is generated and
            // isUserAuthenticationRequired is not applied to it, so changing the flag needs
            // deleteKey first.
            if (!keyStore.containsAlias(keyAlias)) {
                // The !! is reached only for an alias not yet in the store; block mode and padding
                // here must match CipherTransformation.AES, because the keystore refuses to init a
                // cipher with a mode or padding the key was not authorized for.
                val keyGenBuilder = KeyGenParameterSpec.Builder(keyAlias!!,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                if (isUserAuthenticationRequired)
                    // With this set, the key can be used only after the user has authenticated, so
                    // cipher init or use can fail until then.
                    keyGenBuilder.setUserAuthenticationRequired(true)
                keyGenerator.init(keyGenBuilder.build())
                // The provider stores the new key under keyAlias; the returned SecretKey itself is
                // not needed.
                keyGenerator.generateKey()
            } else
                Logger.info(EXISTING_KEY_ERROR, "-0140", keyAlias)
        } catch (e: KeyStoreException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        } catch (e: NoSuchProviderException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        } catch (e: InvalidAlgorithmParameterException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        } catch (e: CertificateException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        } catch (e: IOException) {
            Logger.exception(e, ERROR_CREATE_KEY, INNER_ERROR, keyAlias)
            throw e
        }

    }

    /**
     * Расшифрование данных с помощью приватного RSA-ключа
     * @param keyAlias Идентификатор ключа
     * @param cipherText Данные, подлежащие расшифрованию
     * @return Расшифрованные данные или null, если расшифровка неудачна
     */
    @Suppress("TooGenericExceptionCaught")
    fun decryptRsa(keyAlias: String, cipherText: String): String? {
        var resultStr: String? = null
        try {
            // A blank alias is turned into InvalidKeyException so it lands in the catch below and
            // yields null like any other failure.
            if (keyAlias.isBlank()) {
                throw  InvalidKeyException()
            }
            val cipher = Cipher.getInstance(CipherTransformation.RSA.typeName)
            // A missing alias or a non-private key under it makes this line throw, which the catch
            // logs and turns into null.
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(keyAlias, null) as PrivateKey)
            // Expects Base64 without line breaks; the decrypted bytes are read as a Kotlin String,
            // which uses UTF-8.
            resultStr = String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)))
        } catch (e: Exception) {
            Logger.exception(e, "%s Error decrypting key [alias=%s]", INNER_DECRYPT_ERROR, keyAlias)
        }
        return resultStr
    }

    /**
     * Дешифрование данных, зашифрованных AES ключом.
     *
     * @param keyAlias        Идентификатор ключа
     * @param cipherText Текст, подлежащий дешифрованию
     * @return Расшифрованные данные или null, если расшифровка неудачна
     */
    @Suppress("TooGenericExceptionCaught")
    fun decryptAes(keyAlias: String, cipherText: String): String? {
        var res: String? = null
        try {
            // Looked up before the text is parsed, so a missing or non-secret-key entry fails here
            // and is caught like any other error.
            val secretKey = (keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry).secretKey
            val textExpr = "##".toRegex()
            // Example: "IV##DATA" splits into two parts; text without "##", with a second "##", or
            // empty gives a size other than 2. NO_WRAP Base64 never contains '#', so encryptAes
            // output always splits into exactly two.
            val separateData = textExpr.split(cipherText).toTypedArray()
            if (separateData.size != 2) {
                Logger.error("%s Can't decrypt text; IV not found", "-0143")
                return null
            }
            val encodedIv = separateData[0]
            val encryptedValue = separateData[1]
            // createCipher checks the alias and returns a cipher in encrypt mode; the init on the
            // next line replaces that with decrypt mode and the stored IV.
            val cipher = createCipher(keyAlias)
            // CBC decryption needs the IV used at encryption, carried in the first part of the
            // string.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(Base64.decode(encodedIv, Base64.NO_WRAP)))
            res = String(cipher.doFinal(Base64.decode(encryptedValue, Base64.NO_WRAP)))
        } catch (e: Exception) {
            Logger.exception(e, "%s Error decrypting key [alias=%s]", INNER_DECRYPT_ERROR, keyAlias)
        }

        return res
    }

    /**
     * Удаление ключа
     *
     * @param alias identifier of key
     * @return true, если ключ удалён или отсутствовал; false при ошибке
     */
    fun deleteKey(alias: String?): Boolean {
        try {
            // A missing alias is not an error: the method still logs and returns true, so callers
            // can delete without checking first.
            if (keyStore.containsAlias(alias))
                keyStore.deleteEntry(alias)
            Logger.info("Key deleted [alias=%s]", alias)
            return true
        } catch (e: KeyStoreException) {
            Logger.exception(e, "%s Error deleting key [alias=%s]", "-0146", alias)
        } catch (e: IOException) {
            Logger.exception(e, "%s Error deleting key [alias=%s]", "-0146", alias)
        } catch (e: CertificateException) {
            Logger.exception(e, "%s Error deleting key [alias=%s]", "-0146", alias)
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e, "%s Error deleting key [alias=%s]", "-0146", alias)
        }

        // Reached only after one of the caught keystore exceptions has been logged.
        return false
    }

    /**
     * Encrypt incoming text with the AES key; the result is the Base64 IV and the Base64 ciphertext joined by "##"
     *
     * @param initialText initial text
     * @return encrypted text or null for empty input
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableEntryException
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws CertificateException
     */
    @Suppress("TooGenericExceptionCaught")
    fun encryptAes(keyAlias: String, initialText: String): String? {
        // Empty input returns null before the keystore is touched, so null from this method means
        // empty input, not failure.
        if (initialText.isEmpty()) {
            Logger.info("Encrypt empty text - skip")
            return null
        }
        try {
            val secretKey = (keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry).secretKey
            val cipher = createCipher(keyAlias)
            // No IV is passed; the provider generates a fresh random IV on this init, read back
            // from cipher.iv below, because keystore keys that require randomized encryption (the
            // default) reject a caller-supplied IV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            // toByteArray uses UTF-8, matching the String(bytes) decoding in decryptAes.
            val encryptedValue = cipher.doFinal(initialText.toByteArray())
            // Layout is Base64(IV) + "##" + Base64(ciphertext), both NO_WRAP; decryptAes parses
            // exactly this layout.
            return Base64.encodeToString(cipher.iv, Base64.NO_WRAP) +
                    "##" + Base64.encodeToString(encryptedValue, Base64.NO_WRAP)

        } catch (e: IOException) {
            // Each listed exception is logged with the alias and rethrown unchanged to the caller.
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: NoSuchAlgorithmException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: InvalidKeyException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: UnrecoverableEntryException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: NoSuchPaddingException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: BadPaddingException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: IllegalBlockSizeException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: CertificateException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: KeyStoreException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        } catch (e: NullPointerException) {
            Logger.exception(e, ERROR_ENCRYPT_STRING, "-0142", keyAlias)
            throw e
        }

    }

    /**
     * Create a new cipher instance initialized for encryption with the stored key
     *
     * @return new Cipher instance
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws UnrecoverableKeyException
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Throws(CertificateException::class, NoSuchAlgorithmException::class, KeyStoreException::class,
            IOException::class, NoSuchPaddingException::class, UnrecoverableKeyException::class, InvalidKeyException::class)
    /**
     * Returns a cipher already initialized in ENCRYPT_MODE with the key under keyAlias, using
     * AES/CBC/PKCS7Padding unless another transformation is given; encryptAes and decryptAes call
     * init on it again.
     */
    fun createCipher(keyAlias: String?, transformationType: CipherTransformation = CipherTransformation.AES): Cipher {
        try {
            val cipher = Cipher.getInstance(transformationType.typeName)
            // Checked after getInstance, so a missing alias surfaces as a RuntimeException handled
            // by the first catch below.
            if (!keyStore.containsAlias(keyAlias)) {
                throw RuntimeException("KeyStore key is missing [alias=]")
            }
            // Exhaustive when over the enum, so a new CipherTransformation value needs a branch
            // here; keys are read with a null password, as keystore entries have none.
            val key = when (transformationType) {
                CipherTransformation.AES -> keyStore.getKey(keyAlias, null) as SecretKey
                CipherTransformation.RSA -> keyStore.getKey(keyAlias, null) as PrivateKey
            }
            // For AES with no parameters the provider creates a random IV at this init.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Logger.info("Init Cipher success")
            return cipher
        } catch (e: RuntimeException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: CertificateException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: NoSuchAlgorithmException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: KeyStoreException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: IOException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: NoSuchPaddingException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: UnrecoverableKeyException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        } catch (e: InvalidKeyException) {
            Logger.error("%s init Cipher", "-0145")
            throw e
        }

    }
}
