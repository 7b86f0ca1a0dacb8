/*
 * Encodes a register response as Base64url. The response is an outer record holding a status code,
 * optionally followed by the assertion and the key handle.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import java.io.ByteArrayOutputStream

object RegisterResponseEncoder:TlvEncoder() {
    private fun buildRegisterResponsePayload(code: CmdStatusCode,authenticatorAssertion:ByteArray?, keyHandle: ByteArray?): ByteArray{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout, toLeShortBytes(code.id),TlvTag.TAG_STATUS_CODE)
        // The assertion and key handle are written only when both are present. If either is null,
        // the response carries the status alone, and a lone non-null value is dropped.
        if(authenticatorAssertion != null && keyHandle != null){
            writeTlv(byteout,authenticatorAssertion, TlvTag.TAG_AUTHENTICATOR_ASSERTION)
            writeTlv(byteout,keyHandle, TlvTag.TAG_KEYHANDLE)
        }
        return byteout.toByteArray()
    }

    fun encodeRegisterResponse(statusCode: CmdStatusCode,authenticatorAssertion:ByteArray?, keyHandle: ByteArray?):String{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout,buildRegisterResponsePayload(statusCode,authenticatorAssertion,keyHandle),TlvTag.TAG_UAFV1_REGISTER_CMD_RESPONSE)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
