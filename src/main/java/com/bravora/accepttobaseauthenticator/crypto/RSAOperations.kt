/*
 * Manages RSA key pairs in the Android KeyStore, each named by an alias. The code creates a pair,
 * encrypts data with its public key into a Base64 string, decrypts raw bytes with its private key,
 * and deletes the pair. Every lookup opens and loads a fresh KeyStore instance, so the object
 * keeps no state between calls. The alias must already hold a key pair before encryption or
 * decryption, because a missing entry makes getEntry return null and the cast to PrivateKeyEntry
 * then throws.
 */
package com.bravora.accepttobaseauthenticator.crypto

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.annotation.Keep

import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.util.Calendar

import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

import org.spongycastle.util.encoders.Base64

// Generates an RSA keypair in the Android KeyStore using the API 23 key management APIs.
@Keep
object RSAOperations {
    @Keep
    fun generateKeyPair(applicationContext: Context, alias: String): PublicKey {
        // Only the public key is returned, and the private key stays in the keystore under the
        // alias.
        return generateKeyPairForApi23(alias)
    }

    // Uses the "new" Android 6.0 (API 23) Key Management APIs to generate the keypair
    @TargetApi(Build.VERSION_CODES.M)
    private fun generateKeyPairForApi23(alias: String): PublicKey {
        val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        // PKCS1 is the only encryption padding allowed, so decryptBytes must use the matching
        // RSA/ECB/PKCS1Padding transformation for the keystore to accept the private key.
        keyPairGenerator.initialize(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN
            )
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build()
        )
        val keyPair = keyPairGenerator.generateKeyPair()
        return keyPair.public
    }

    // Uses the older KeyPairGeneratorSpec API to generate the keypair.
    private fun generateKeyPairForApi18(context: Context, alias: String): PublicKey {
        return initializeKeyPairGeneratorApi18(context, alias).generateKeyPair().public
    }

    // Builds a generator whose certificate is valid for one year from now.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun initializeKeyPairGeneratorApi18(context: Context, alias: String): KeyPairGenerator {
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        val startDate = Calendar.getInstance()
        // The start time is captured before the Calendar is moved forward a year, so the two dates
        // differ by exactly one year from the same instant.
        val startDateTime = startDate.time
        startDate.add(Calendar.YEAR, 1)
        val endDateTime = startDate.time
        keyPairGenerator.initialize(
            KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setStartDate(startDateTime)
                .setEndDate(endDateTime)
                .setSerialNumber(BigInteger.valueOf(1))
                .setSubject(X500Principal("CN=test1"))
                .build()
        )
        return keyPairGenerator
    }

    @Keep
    fun getEncryptedBase64(unencryptedData: ByteArray, alias: String): String {
        val rsa_PublicKey = getPublicKey(alias)
        // PKCS1 padding limits the input to the key size in bytes minus 11. For example, a
        // 2048-bit key accepts at most 256 − 11 = 245 bytes, and doFinal throws on anything
        // longer.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, rsa_PublicKey)
        return Base64.toBase64String(cipher.doFinal(unencryptedData))
    }

    private fun getPublicKey(alias: String): PublicKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // AndroidKeyStore must be loaded before use, and it takes no stream or password, hence the
        // null.
        keyStore.load(null)
        // The public key is read from the certificate stored with the private key entry.
        return (keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry).certificate.publicKey
    }

    private fun getPrivateKey(alias: String): PrivateKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        return (keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry).privateKey
    }

    @Keep
    fun decryptBytes(encryptedBytes: ByteArray, alias: String): ByteArray {
        val rsaPrivateKey = getPrivateKey(alias)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey)
        // This takes raw ciphertext, so output from getEncryptedBase64 must be Base64-decoded
        // before it is passed here.
        return cipher.doFinal(encryptedBytes)
    }

    @Keep
    fun deleteKeyPair(alias: String) {
        val blah = KeyStore.getInstance("AndroidKeyStore")
        blah.load(null)
        blah.deleteEntry(alias)
    }
}
