/*
 * Builds the signed data and the final authentication assertion as nested tag-length-value
 * records, and shares a persisted authCount setting with RegistrationEncoder. The caller first
 * gets the signed data from encodeSignedData, signs it, and then passes both the signed data and
 * the signature to encodeAuthAssertion. Each call to encodeSignedData advances and saves the
 * counter.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.crypto.BCrypt
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.crypto.SHA
import com.bravora.accepttofidocore.util.Preferences
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AuthAssertionEncoder :TlvEncoder() {

    private fun buildCounters(): ByteArray {
        val byteout = ByteArrayOutputStream()
        //fetch current userAuthCount number
        val userAuthCountParam = Preferences.getSettingsParam("authCount")
        // parseInt throws if the stored count is not a number. RegistrationEncoder writes "0" into
        // this setting during registration.
        val userAuthCount = Integer.parseInt(userAuthCountParam)
        val nextUserCount = userAuthCount+1
        // The counters are two 16-bit little-endian values: a zero, then the incremented count.
        // For example, a stored "4" writes 00 00 05 00 and saves "5". Counts above 65535 keep only
        // their low 16 bits.
        byteout.write(ByteBuffer.wrap(toLeShortBytes(0)).order(ByteOrder.LITTLE_ENDIAN).array())
        byteout.write(ByteBuffer.wrap(toLeShortBytes(nextUserCount)).order(ByteOrder.LITTLE_ENDIAN).array())
        // The count is saved before the assertion is finished, so a later failure still leaves the
        // counter advanced.
        Preferences.setSettingsParam("authCount",Integer.toString(nextUserCount))
        return byteout.toByteArray()
    }

    private fun buildSignedData(aaid: String, finalChallengeHash: ByteArray, keyId: ByteArray): ByteArray {
        val assertionInfo = byteArrayOf(0x01,0x00,0x01,0x01,0x00)
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,aaid.toByteArray(Charsets.UTF_8),TlvTag.TAG_AAID)
            writeTlv(byteout,assertionInfo,TlvTag.TAG_ASSERTION_INFO)
            // The nonce is the UTF-8 text of a SHA-256 result over a fresh BCrypt salt, so it
            // differs on every call.
            writeTlv(byteout,SHA.sha256(BCrypt.gensalt()).toByteArray(Charsets.UTF_8),TlvTag.TAG_AUTHENTICATOR_NONCE)
            writeTlv(byteout,finalChallengeHash,TlvTag.TAG_FINAL_CHALLENGE_HASH)
            // An empty array produces a record with only a tag and a zero length.
            writeTlv(byteout,ByteArray(0),TlvTag.TAG_TRANSACTION_CONTENT_HASH)
            writeTlv(byteout,keyId,TlvTag.TAG_KEYID)
            writeTlv(byteout,buildCounters(),TlvTag.TAG_COUNTERS)
        return byteout.toByteArray()
    }

    private fun buildAuthAssertion(signedData:ByteArray, signature:ByteArray): ByteArray{
        val byteout = ByteArrayOutputStream()
            byteout.write(signedData)
            // The signature record is appended directly after the signed-data record, and both sit
            // inside one outer wrapper.
            writeTlv(byteout,signature,TlvTag.TAG_SIGNATURE)
        return byteout.toByteArray()
    }

    /**
     * signedDataStructure must be the full record returned by encodeSignedData, including its
     * outer tag, because it is copied here unchanged.
     */
    fun encodeAuthAssertion(signedDataStructure: ByteArray, signature: ByteArray):String{
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,buildAuthAssertion(signedDataStructure,signature),TlvTag.TAG_UAFV1_AUTH_ASSERTION)
        return Base64url.encodeToString(byteout.toByteArray())
    }

    fun encodeSignedData(aaid: String, finalChallengeHash: ByteArray, keyID: ByteArray):ByteArray{
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,buildSignedData(aaid,finalChallengeHash,keyID),TlvTag.TAG_UAFV1_SIGNED_DATA)
        return byteout.toByteArray()
    }
}
