/*
 * Builds the key registration data, the attestation, and the registration assertion that wraps
 * them, all as tag-length-value records. The caller calls encodeKrd, signs its output, passes that
 * signature to encodeAttestation, and then combines both results with encodeRegAssertion. Building
 * the counters also seeds the authCount setting that AuthAssertionEncoder later parses and
 * increments.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.client.AttestCert
import com.bravora.accepttofidocore.crypto.KeyCodec
import com.bravora.accepttofidocore.util.Preferences
import java.io.ByteArrayOutputStream
import java.security.PublicKey
import java.security.SecureRandom
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.spongycastle.util.encoders.Base64

object RegistrationEncoder : TlvEncoder() {
    private fun buildCounters(): ByteArray {
        val byteout = ByteArrayOutputStream()
        // If the setting reads as an empty string, "0" is stored so that the later
        // Integer.parseInt in AuthAssertionEncoder succeeds.
        if(Preferences.getSettingsParam("authCount") == ""){
            Preferences.setSettingsParam("authCount","0")
        }
        // The four zero 16-bit values make eight zero bytes. They do not depend on the stored
        // count.
        byteout.write(toLeShortBytes(0))
        byteout.write(toLeShortBytes(0))
        byteout.write(toLeShortBytes(0))
        byteout.write(toLeShortBytes(0))
        return byteout.toByteArray()
    }

    private fun encodePublicKey(uAuthPublicKey: PublicKey): ByteArray {
        // The cast throws ClassCastException for any key that is not a BCECPublicKey.
        return KeyCodec.getKeyAsRawBytes(uAuthPublicKey as BCECPublicKey)
    }

    private fun generateKeyId(): ByteArray{
        // The key ID is 32 fresh random bytes per call. It is returned only inside the
        // registration data, so callers must read it back from that output.
        val keyID = ByteArray(32)
        val random = SecureRandom()
        random.nextBytes(keyID)
        return keyID
    }

    private fun buildKrd(aaid: String, finalChallengeHash: ByteArray, uAuthPublicKey: PublicKey): ByteArray{
        val assertionInfo = byteArrayOf(0x01,0x00,0x01,0x01,0x00,0x00,0x01)
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,aaid.toByteArray(Charsets.UTF_8),TlvTag.TAG_AAID)
            writeTlv(byteout,assertionInfo,TlvTag.TAG_ASSERTION_INFO)
            writeTlv(byteout,finalChallengeHash,TlvTag.TAG_FINAL_CHALLENGE_HASH)
            writeTlv(byteout,generateKeyId(),TlvTag.TAG_KEYID)
            writeTlv(byteout,buildCounters(),TlvTag.TAG_COUNTERS)
            writeTlv(byteout,encodePublicKey(uAuthPublicKey),TlvTag.TAG_PUB_KEY)
        return byteout.toByteArray()
    }
    /**
     * The registration data record is copied as given, and the attestation record is appended
     * after it.
     */
    private fun buildRegAssertion(krdStructure:ByteArray, attestationStructure:ByteArray): ByteArray{
        val byteout = ByteArrayOutputStream()
        byteout.write(krdStructure)
        writeTlv(byteout,attestationStructure,TlvTag.TAG_ATTESTATION_BASIC_FULL)
        return byteout.toByteArray()
    }

    fun encodeKrd(aaid: String, finalChallengeHash: ByteArray, uAuthPublicKey: PublicKey):ByteArray{
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,buildKrd(aaid,finalChallengeHash,uAuthPublicKey),TlvTag.TAG_UAFV1_KRD)
        return byteout.toByteArray()
    }

    fun encodeAttestation(signedDataValue: ByteArray):ByteArray{
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,signedDataValue,TlvTag.TAG_SIGNATURE)
            // The attestation certificate comes from AttestCert's Base64 DER text and is decoded
            // on every call. It follows the signature record.
            writeTlv(byteout,Base64.decode(AttestCert.base64DERCert),TlvTag.TAG_ATTESTATION_CERT)
        return byteout.toByteArray()
    }

    fun encodeRegAssertion(krdStructure:ByteArray, attestationStructure:ByteArray):ByteArray{
        val byteout = ByteArrayOutputStream()
            writeTlv(byteout,buildRegAssertion(krdStructure,attestationStructure),TlvTag.TAG_UAFV1_REG_ASSERTION)
        return byteout.toByteArray()
    }
}
