/*
 * Runs UAF deregistration for a user. It fetches a Dereg request through FidoNetworkClient and
 * parses it into DeregProtocolMessage objects. It validates the facet ID against the first one and
 * returns the full array to the caller as a UAFMessage JSON string. Errors from the fetch or the
 * validation reach the caller's callback unchanged, and no server response step follows.
 */
package uaf

import android.content.Context
import app.fido.FidoNetworkClient
import com.bravora.accepttofidocore.messaging.Operation
import com.bravora.accepttofidocore.messaging.client.UAFContext
import com.bravora.accepttofidocore.messaging.client.UAFGetRequest
import com.bravora.accepttofidocore.messaging.client.UAFMessage
import com.bravora.accepttofidocore.messaging.client.UAFRequest
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.DeregProtocolMessage
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

object DeregRequests {
    private val gson = Gson()

    @JvmStatic
    fun deregister(context: Context, username: String, facetID: String, callback: UAFCallback<String>) {

        val getRequestCallback = object : UAFCallback<UAFRequest> {

            // The chain continues only once the server request arrives; the facet ID and the
            // caller's callback are captured for that step.
            override fun onResponse(response: UAFRequest) = handleDeregRequest(response, facetID, context, callback)

            override fun onError(errorResponse: ErrorResponse) {
                callback.onError(errorResponse)
            }
        }

        sendDeregGetRequest(context, username, getRequestCallback)
    }

    private fun sendDeregGetRequest(context: Context, userName: String,
                                    callback: UAFCallback<UAFRequest>) {
        val request = UAFGetRequest()
        val uafContext = UAFContext()
        uafContext.userName = userName
        request.op = Operation.Dereg.getOpString()
        request.context = uafContext
        FidoNetworkClient.fetchUafRequest(context, request, callback)
    }

    private fun handleDeregRequest(request: UAFRequest, facetID: String, context: Context, callback: UAFCallback<String>) {
        // An empty parsed array makes the index below throw instead of reporting through the
        // callback.
        val parsedArray = gson.fromJson(request.uafRequest, Array<DeregProtocolMessage>::class.java)
        val validationCallback = DeregRequestCallback(parsedArray, callback)
        FacetValidator.validateFacet(context, facetID, parsedArray[0], validationCallback)
    }

    class DeregRequestCallback(
            private val messages: Array<DeregProtocolMessage>,
            private val callback: UAFCallback<String>) : UAFCallback<BaseProtocolMessage> {

        override fun onResponse(response: BaseProtocolMessage) {
            val uafMessage = UAFMessage()
            // The array becomes a JSON string stored in uafProtocolMessage, and then the
            // UAFMessage itself is serialized, giving two levels of JSON encoding.
            uafMessage.uafProtocolMessage = gson.toJson(messages)

            val finalMessage = gson.toJson(uafMessage)
            callback.onResponse(finalMessage)
        }

        override fun onError(errorResponse: ErrorResponse) {
            callback.onError(errorResponse)
        }
    }
}
