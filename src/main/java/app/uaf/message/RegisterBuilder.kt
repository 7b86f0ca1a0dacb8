/*
 * Encodes a register command as Base64url. The command is one outer register-command record
 * holding six inner records in a fixed order: authenticator index, app ID, final challenge hash,
 * username, attestation type and key-handle access token.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterIn
import java.io.ByteArrayOutputStream

object RegisterBuilder : TlvEncoder(){

    private fun buildRegisterPayload(finalChallengeHash: ByteArray, khAccessToken: String, registerIn: RegisterIn, authenticatorIndex: Int): ByteArray {
        val byteout = ByteArrayOutputStream()
            // The index is written as 16 bits. For example, index 1 becomes 01 00, and anything
            // above 65535 is truncated.
            writeTlv(byteout,toLeShortBytes(authenticatorIndex),TlvTag.TAG_AUTHENTICATOR_INDEX)
            writeTlv(byteout, registerIn.appID.toByteArray(Charsets.UTF_8),TlvTag.TAG_APPID)
            writeTlv(byteout, finalChallengeHash, TlvTag.TAG_FINAL_CHALLENGE_HASH)
            writeTlv(byteout, registerIn.username.toByteArray(Charsets.UTF_8), TlvTag.TAG_USERNAME)
            // The attestation type is also reduced to two little-endian bytes.
            writeTlv(byteout, toLeShortBytes(registerIn.attestationType), TlvTag.TAG_ATTESTATION_TYPE)
            // The access token is written as its UTF-8 text bytes and is not decoded first.
            writeTlv(byteout, khAccessToken.toByteArray(Charsets.UTF_8), TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN)
        return byteout.toByteArray()
    }

    fun encodeRegisterCmd(finalChallengeHash: ByteArray, khAccessToken: String, registerIn: RegisterIn, authenticatorIndex: Int):String{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout,buildRegisterPayload(finalChallengeHash,khAccessToken,registerIn,authenticatorIndex), TlvTag.TAG_UAFV1_REGISTER_CMD)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
