/*
 * Emits a ListResult of workstations on success; every failure goes to the client's workstations
 * fallback with the accumulated error instead. A failed HTTP status emits nothing directly: it
 * only records the message, code and sub-code and reports to account handling. Successful bodies
 * are reparsed as WorkstationsResponse, and a BaseJwtResponse with content is swapped for its
 * verified claims.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.WorkstationsResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

class WorkstationsResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val emitter: SingleEmitter<ListResult<WorkstationResponse>>
) : (Response<WorkstationsResponse>) -> Unit {
    override fun invoke(it: Response<WorkstationsResponse>) {
        val response = if (!it.isSuccessful) {
            // The same default message is used both when the error body is missing and when it
            // parses but carries no message.
            val errorResponse =
                it.errorBody()?.let { body -> body.getContentObject(client.context) }
                    ?: BaseResponse(success = false, message = "Can't parse error response")

            error.message = errorResponse.message ?: "Can't parse error response"
            error.errorCode = errorResponse.responseCode
            val subCode = "-0080"
            error.setSubCodeOrAppend(subCode)
            client.handleAccountResponse(it, error, client.account, false)
            // Returning null sends this case to the fallback at the end, rather than emitting an
            // error here.
            null
        } else {
            val parsed = try {
                val responseJson = Gson().toJsonTree(it.body()).toString()
                error.message = responseJson
                ErrorHandler.logError(error)
                val baseResponse = Gson().fromJson(responseJson, WorkstationsResponse::class.java)
                when (baseResponse) {
                    is BaseJwtResponse -> {
                        // A signed response carries its data in a JWT verified with the server key
                        baseResponse.content?.let { token ->
                            val jwk = KeyStoreManager.getServerPublicKey(client.context)
                            // A failed signature check throws into the catch below, which yields
                            // null and so leads to the fallback.
                            val jwt = Jwts.parser().verifyWith(jwk).build().parseSignedClaims(token)
                            val content = Gson().toJsonTree(jwt.payload).toString()
                            error.message = responseJson
                            ErrorHandler.logError(error)
                            val decodedContent = Gson().fromJson(content, WorkstationsResponse::class.java)

                            decodedContent
                        } ?: baseResponse
                    }
                    else -> {
                        baseResponse
                    }
                }
            } catch (e: java.lang.Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message = "Error parsing response to [class=${WorkstationsResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                null
            }
            // Whether it came from an exception or from a null body, a parse miss appends a
            // further sub-code and reports to account handling before the fallback runs.
            if (parsed == null) {
                error.setSubCodeOrAppend("-0081")
                client.handleAccountResponse(it, error, client.account, false)
            }
            parsed
        }?.let { baseResponse ->
            emitter.onSuccess(ListResult(baseResponse.workstations, true))
            true
        }

        if (response == null) {
            // For example, a 500 status and a body that fails JWT verification both end here, so
            // in those cases the emitter is signalled, if at all, only through the fallback.
            client.emitWorkstationsFallback(emitter, error)
        }
    }
}
