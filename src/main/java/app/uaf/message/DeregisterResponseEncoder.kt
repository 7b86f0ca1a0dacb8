/*
 * Encodes a deregister response as Base64url, consisting of a deregister-response record that
 * contains only a status-code record.
 */
package app.uaf.message

import app.status.TlvTag
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import java.io.ByteArrayOutputStream

object DeregisterResponseEncoder:TlvEncoder() {

    private fun buildStatusPayload(code: CmdStatusCode): ByteArray{
        val byteout = ByteArrayOutputStream()
        // The status id is written as two little-endian bytes, so the inner record is always six
        // bytes long.
        writeTlv(byteout, toLeShortBytes(code.id),TlvTag.TAG_STATUS_CODE)
        return byteout.toByteArray()
    }

    fun encodeDeregisterResponse(statusCode: CmdStatusCode):String{
        val byteout = ByteArrayOutputStream()
        writeTlv(byteout,buildStatusPayload(statusCode),TlvTag.TAG_UAFV1_DEREGISTER_CMD_RESPONSE)
        return Base64url.encodeToString(byteout.toByteArray())
    }
}
