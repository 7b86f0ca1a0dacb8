package com.bravora.accepttobaseauthenticator.authenticator

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.status.TlvTag
import app.uaf.message.AuthAssertionEncoder
import app.uaf.message.DeregisterResponseEncoder
import app.uaf.message.RegisterResponseEncoder
import app.uaf.message.RegistrationEncoder
import app.uaf.message.SignResponseEncoder
import app.uaf.parse.DeregisterRequestTagFilter
import app.uaf.parse.RegisterRequestTagFilter
import app.uaf.parse.RegistrationRecordTagFilter
import app.uaf.parse.SignRequestTagFilter
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import com.bravora.accepttofidocore.client.AttestCert
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.google.gson.Gson
import org.spongycastle.jce.provider.BouncyCastleProvider
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec

/**
 * The UAF authenticator behind an ASM: it answers the TLV commands (Register, Sign, Deregister,
 * GetInfo) with a P-256 key per registration, kept in the authenticator's preferences under its
 * key handle. A subclass supplies the user verification (runRegister / runVerify) and its
 * description.
 */
@Keep
abstract class BaseAuthenticator {
    /**
     * One provider and random source serve key generation, signing and key handles for this
     * instance.
     */
    private val provider = BouncyCastleProvider()
    private val random = SecureRandom()

    abstract fun getUAuthPrefsKey(): String
    abstract fun getPrefs(context: Context): BasePreferences
    abstract fun isAvailable(context: Activity): Boolean
    abstract fun hasSettings(): Boolean
    abstract fun runVerify(context: Activity, callback: UAFCallback<Int>)
    abstract fun runRegister(context: Activity, callback: UAFCallback<Int>)
    abstract fun isUserEnrolled(): Boolean
    abstract fun getUserVerification(): Long
    abstract fun getAuthenticatorTitle(): String
    abstract fun getAuthenticatorDescription(): String
    abstract fun getAaid(): String

    fun getInfo(): String {
        val info = AuthenticatorInfo()
        info.aaid = getAaid()
        info.title = getAuthenticatorTitle()
        info.description = getAuthenticatorDescription()
        info.userVerification = getUserVerification()
        info.isUserEnrolled = isUserEnrolled()
        info.hasSettings = hasSettings()
        info.assertionScheme = "UAFV1TLV"
        info.authenticationAlgorithm = UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER
        // Only basic full attestation is advertised, matching registration, which signs the KRD
        // with AttestCert's private key.
        info.attestationTypes = intArrayOf(TlvTag.TAG_ATTESTATION_BASIC_FULL.id)
        return Gson().toJson(info)
    }

    fun runRegistration(context: Activity, cmdRequest: String, callback: UAFCallback<String>) {
        try {
            val tags = RegisterRequestTagFilter().parse(cmdRequest)
            val finalChallengeHash = tags.getTag(TlvTag.TAG_FINAL_CHALLENGE_HASH.id).value
            val username = String(tags.getTag(TlvTag.TAG_USERNAME.id).value, Charsets.UTF_8)

            val generator = KeyPairGenerator.getInstance("EC", provider)
            generator.initialize(ECGenParameterSpec("secp256r1"), random)
            val keyPair = generator.generateKeyPair()

            val krd = RegistrationEncoder.encodeKrd(getAaid(), finalChallengeHash, keyPair.public)
            val attestation = RegistrationEncoder.encodeAttestation(sign(AttestCert.privateKey, krd))
            val assertion = Base64url.encodeToString(RegistrationEncoder.encodeRegAssertion(krd, attestation))

            // The key handle is 32 random bytes, not derived from the key, so the private key can
            // only be found through the stored entries.
            val keyHandleBytes = ByteArray(32)
            random.nextBytes(keyHandleBytes)
            val keyHandle = Base64url.encodeToString(keyHandleBytes)
            // The key ID is read back from the encoded assertion, so the stored lookup uses
            // exactly the ID the server receives.
            val keyId = Base64url.encodeToString(
                RegistrationRecordTagFilter().parse(assertion).getTag(TlvTag.TAG_KEYID.id).value
            )
            // Three entries are stored per registration: the PKCS#8 private key and the username
            // under the key handle, and the key handle under the key ID, because deregistration
            // receives only the key ID.
            val prefs = getPrefs(context)
            prefs.setString(keyEntry(keyHandle), Base64url.encodeToString(keyPair.private.encoded))
            prefs.setString(userEntry(keyHandle), username)
            prefs.setString(handleEntry(keyId), keyHandle)

            // The response is sent only after all three entries are written.
            callback.onResponse(
                RegisterResponseEncoder.encodeRegisterResponse(
                    CmdStatusCode.UAF_CMD_STATUS_OK,
                    assertion.toByteArray(Charsets.UTF_8),
                    keyHandle.toByteArray(Charsets.UTF_8)
                )
            )
        } catch (e: Exception) {
            // Any parse, key or encoding failure is reported as UNKNOWN with the exception
            // message, and no status-coded response is sent.
            callback.onError(ErrorResponse(ErrorCode.UNKNOWN, "Registration failed: ${e.message}"))
        }
    }

    fun runSign(context: Activity, cmdRequest: String, callback: UAFCallback<String>) {
        try {
            val tags = SignRequestTagFilter().parse(cmdRequest)
            val finalChallengeHash = tags.getTag(TlvTag.TAG_FINAL_CHALLENGE_HASH.id).value
            val keyId = tags.getTag(TlvTag.TAG_KEYID.id).value
            val keyHandle = String(tags.getTag(TlvTag.TAG_KEYHANDLE.id).value, Charsets.UTF_8)
            val prefs = getPrefs(context)
            val encodedKey = prefs.getString(keyEntry(keyHandle))
            // Deregistration blanks entries to empty strings, so an empty key is answered as not
            // enrolled rather than as an error.
            if (encodedKey.isEmpty()) {
                callback.onResponse(SignResponseEncoder.encodeSignResponse(CmdStatusCode.UAF_CMD_STATUS_USER_NOT_ENROLLED, null, null, null))
                return
            }
            val privateKey = KeyFactory.getInstance("EC", provider)
                .generatePrivate(PKCS8EncodedKeySpec(Base64url.decode(encodedKey)))

            val signedData = AuthAssertionEncoder.encodeSignedData(getAaid(), finalChallengeHash, keyId)
            val assertion = AuthAssertionEncoder.encodeAuthAssertion(signedData, sign(privateKey, signedData))
            callback.onResponse(
                SignResponseEncoder.encodeSignResponse(
                    CmdStatusCode.UAF_CMD_STATUS_OK,
                    prefs.getString(userEntry(keyHandle)),
                    keyHandle.toByteArray(Charsets.UTF_8),
                    assertion.toByteArray(Charsets.UTF_8)
                )
            )
        } catch (e: Exception) {
            callback.onError(ErrorResponse(ErrorCode.UNKNOWN, "Signing failed: ${e.message}"))
        }
    }

    fun runDeregister(context: Activity, cmdRequest: String, callback: UAFCallback<String>) {
        try {
            val tags = DeregisterRequestTagFilter().parse(cmdRequest)
            val keyId = Base64url.encodeToString(tags.getTag(TlvTag.TAG_KEYID.id).value)
            val prefs = getPrefs(context)
            val keyHandle = prefs.getString(handleEntry(keyId))
            // Entries are cleared by writing empty strings, not removed.
            listOf(keyEntry(keyHandle), userEntry(keyHandle), handleEntry(keyId)).forEach { prefs.setString(it, "") }
            callback.onResponse(DeregisterResponseEncoder.encodeDeregisterResponse(CmdStatusCode.UAF_CMD_STATUS_OK))
        } catch (e: Exception) {
            callback.onError(ErrorResponse(ErrorCode.UNKNOWN, "Deregistration failed: ${e.message}"))
        }
    }

    private fun sign(key: PrivateKey, data: ByteArray): ByteArray {
        val signature = Signature.getInstance("SHA256withECDSA", provider)
        signature.initSign(key)
        signature.update(data)
        return signature.sign()
    }

    /**
     * All entries are prefixed with getUAuthPrefsKey(), so changing a subclass's prefix orphans
     * keys already stored.
     */
    private fun keyEntry(keyHandle: String) = "${getUAuthPrefsKey()}_$keyHandle"

    private fun userEntry(keyHandle: String) = "${getUAuthPrefsKey()}_user_$keyHandle"

    private fun handleEntry(keyId: String) = "${getUAuthPrefsKey()}_keyid_$keyId"

    private companion object {
        /**
         * 2 is the FIDO UAF algorithm ALG_SIGN_SECP256R1_ECDSA_SHA256_DER. sign() produces DER
         * ECDSA over SHA-256, which keeps the two matched.
         */
        const val UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 2
    }
}
