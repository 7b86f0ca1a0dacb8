package builder

import app.status.TlvTag
import app.uaf.message.TlvEncoder
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.asm.obj.DeregisterIn
import java.io.ByteArrayOutputStream

/** The authenticator's TAG_UAFV1_DEREGISTER_CMD for the given keys. */
object DeregisterBuilder : TlvEncoder() {
    fun build(khAccessToken: String, deregisterIn: DeregisterIn, keyIDs: Array<String>, authenticatorIndex: Int): String {
        val payload = ByteArrayOutputStream()
        writeTlv(payload, toLeShortBytes(authenticatorIndex), TlvTag.TAG_AUTHENTICATOR_INDEX)
        writeTlv(payload, deregisterIn.appID.toByteArray(Charsets.UTF_8), TlvTag.TAG_APPID)
        // Writes one TAG_KEYID per key in array order, each decoded to raw bytes; runDeregister
        // encodes them back to Base64url to find the key handle. An empty array writes none.
        keyIDs.forEach { writeTlv(payload, Base64url.decode(it), TlvTag.TAG_KEYID) }
        writeTlv(payload, khAccessToken.toByteArray(Charsets.UTF_8), TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN)
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout, payload.toByteArray(), TlvTag.TAG_UAFV1_DEREGISTER_CMD)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
