/*
 * Handles UAF registration in two stages. register requests a Reg message for the user and parses
 * it into RegAuthProtocolMessage objects. It validates the facet ID against the first message and
 * passes the caller the whole array wrapped as UAFMessage JSON. processRegResponse later takes a
 * JSON object holding uafProtocolMessage, submits it with submitUafResponse and returns the server
 * reply serialized as JSON. Errors are forwarded unchanged.
 */
package uaf

import android.content.Context
import app.fido.FidoNetworkClient
import com.bravora.accepttofidocore.messaging.Operation
import com.bravora.accepttofidocore.messaging.client.UAFContext
import com.bravora.accepttofidocore.messaging.client.UAFGetRequest
import com.bravora.accepttofidocore.messaging.client.UAFMessage
import com.bravora.accepttofidocore.messaging.client.UAFRequest
import com.bravora.accepttofidocore.messaging.client.UAFResponse
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.RegAuthProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.UAFServerResponse
import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import app.logging.Logger
import org.json.JSONObject

object RegRequests {
    private val gson = Gson()

    @JvmStatic
    fun processRegResponse(context: Context, uafMessage: String, callback: UAFCallback<String>) {

        // Bridges the typed server reply to the caller's string callback; JSON is produced only on
        // success.
        val uafServerResponseCallback = object : UAFCallback<UAFServerResponse> {
            override fun onResponse(serverResponse: UAFServerResponse) {
                val finalResponse = gson.toJson(serverResponse)
                callback.onResponse(finalResponse)
            }

            override fun onError(errorResponse: ErrorResponse) {
                callback.onError(errorResponse)
            }
        }

        // Parsing happens before any network call, so malformed input or a missing
        // uafProtocolMessage key throws to the caller rather than going to onError.
        val uafResponseString = JSONObject(uafMessage)
        val uafResponse = UAFResponse()
        uafResponse.uafResponse = uafResponseString.getString("uafProtocolMessage")
        FidoNetworkClient.submitUafResponse(context, uafResponse,
                uafServerResponseCallback)
    }

    /**
     * Ignores the validated message it is given and emits the array captured at construction. The
     * array is double-encoded: a JSON string inside the serialized UAFMessage.
     */
    class RegRequestCallback(
            private val messages: Array<RegAuthProtocolMessage>,
            private val callback: UAFCallback<String>) : UAFCallback<BaseProtocolMessage> {

        override fun onResponse(response: BaseProtocolMessage) {
            val uafMessage = UAFMessage()
            uafMessage.uafProtocolMessage = gson.toJson(messages)

            val finalMessage = gson.toJson(uafMessage)
            callback.onResponse(finalMessage)
        }

        override fun onError(errorResponse: ErrorResponse) {
            callback.onError(errorResponse)
        }
    }

    @JvmStatic
    fun register(username: String, facetID: String, context: Context, callback: UAFCallback<String>) {

        val getRequestCallback = object : UAFCallback<UAFRequest> {

            override fun onResponse(response: UAFRequest) = handleRegRequest(response, context, facetID, callback)

            override fun onError(errorResponse: ErrorResponse) {
                callback.onError(errorResponse)
            }
        }

        sendRegGetRequest(context, username, getRequestCallback)
    }

    private fun sendRegGetRequest(context: Context, userName: String,
                                  callback: UAFCallback<UAFRequest>) {
        val request = buildRegGetRequest(userName)
        // The full get request, including the user name, is logged before it is sent.
        Logger.log("Get request: ${gson.toJson(request)}")
        FidoNetworkClient.fetchUafRequest(context, request, callback)
    }

    private fun handleRegRequest(request: UAFRequest, context: Context, facetID: String, callback: UAFCallback<String>) {
        val parsedArray = gson.fromJson(request.uafRequest, Array<RegAuthProtocolMessage>::class.java)
        val validationCallback = RegRequestCallback(parsedArray, callback)
        // Only the first message's facet is validated, and an empty array makes this index throw.
        FacetValidator.validateFacet(context, facetID, parsedArray[0], validationCallback)
    }

    private fun buildRegGetRequest(userName: String): UAFGetRequest {
        val request = UAFGetRequest()
        val uafContext = UAFContext()
        uafContext.userName = userName
        request.op = Operation.Reg.getOpString()
        request.context = uafContext
        return request
    }
}
