/*
 * Encodes a sign-command response as Base64url. The response is an outer record holding a status
 * code, followed by username, key handle and assertion records when all three are available.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import java.io.ByteArrayOutputStream

object SignResponseEncoder : TlvEncoder(){
    private fun buildSignPayload(code: CmdStatusCode, username: String?, keyHandle: ByteArray?, authenticatorAssertion: ByteArray?): ByteArray{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout,toLeShortBytes(code.id),TlvTag.TAG_STATUS_CODE)
        // All three values must be non-null for any of them to be written. Otherwise only the
        // status code is sent, which keeps the records either complete or absent together.
        if (username != null && keyHandle != null && authenticatorAssertion != null) {
            writeTlv(byteout,username.toByteArray(Charsets.UTF_8),TlvTag.TAG_USERNAME)
            writeTlv(byteout,keyHandle,TlvTag.TAG_KEYHANDLE)
            writeTlv(byteout,authenticatorAssertion,TlvTag.TAG_AUTHENTICATOR_ASSERTION)
        }
        return byteout.toByteArray()
    }

    fun encodeSignResponse(statusCode: CmdStatusCode, username: String?, keyHandle: ByteArray?, authenticatorAssertion: ByteArray?):String{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout,buildSignPayload(statusCode,username,keyHandle,authenticatorAssertion),TlvTag.TAG_UAFV1_SIGN_CMD_RESPONSE)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
