package app.fido3

import com.bravora.accepttofidocore.exceptions.UAFClientException
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage

/**
 * Picks the protocol message the client can process: the first one whose header carries UAF
 * version 1.0 (UAF protocol, 3.1.1).
 */
object UafMessageValidator {
    fun validate(protocolMessages: Array<out Any?>, uafMessage: String): BaseProtocolMessage {
        // Entries that are not BaseProtocolMessage are skipped, and the first 1.0 message wins.
        val message = protocolMessages.filterIsInstance<BaseProtocolMessage>()
            .firstOrNull { it.header.upv.major == 1 && it.header.upv.minor == 0 }
        // An empty array, or one with no 1.0 entry, throws UNSUPPORTED_VERSION.
        return message ?: throw UAFClientException(ErrorCode.UNSUPPORTED_VERSION, "No UAF 1.0 message in $uafMessage")
    }
}
