package builder

import app.status.TlvTag
import app.uaf.message.TlvEncoder
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateIn
import java.io.ByteArrayOutputStream

/** The authenticator's TAG_UAFV1_SIGN_CMD for one stored key. */
object AuthenticateBuilder : TlvEncoder() {
    fun build(
        finalChallengeHash: ByteArray,
        khAccessToken: String,
        authenticateIn: AuthenticateIn,
        authenticatorIndex: Int,
        keyId: String,
        keyHandle: String
    ): String {
        val payload = ByteArrayOutputStream()
        writeTlv(payload, toLeShortBytes(authenticatorIndex), TlvTag.TAG_AUTHENTICATOR_INDEX)
        writeTlv(payload, authenticateIn.appID.toByteArray(Charsets.UTF_8), TlvTag.TAG_APPID)
        writeTlv(payload, finalChallengeHash, TlvTag.TAG_FINAL_CHALLENGE_HASH)
        writeTlv(payload, khAccessToken.toByteArray(Charsets.UTF_8), TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN)
        // The key ID goes as raw bytes and the key handle as the UTF-8 text of its Base64url
        // string. This matches how BaseAuthenticator.runSign reads them back to find the stored
        // key.
        writeTlv(payload, Base64url.decode(keyId), TlvTag.TAG_KEYID)
        writeTlv(payload, keyHandle.toByteArray(Charsets.UTF_8), TlvTag.TAG_KEYHANDLE)
        val byteout = ByteArrayOutputStream()
        // The fields are wrapped whole in one outer sign-command tag, then Base64url-encoded as
        // text.
        writeTlv(byteout, payload.toByteArray(), TlvTag.TAG_UAFV1_SIGN_CMD)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
