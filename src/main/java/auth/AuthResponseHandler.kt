/*
 * Turns a secure JWT request's Retrofit response into exactly one emitter signal, recording
 * details on the request's error object as it goes. Error statuses become ApiException2.
 * Successful bodies are reparsed with Gson, and a BaseJwtResponse carrying a token is replaced by
 * its verified claims. A response that yields nothing ends in a generic error.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

class AuthResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) : (Response<BaseResponse>) -> Unit {
    override fun invoke(it: Response<BaseResponse>) {
        val error = request.itsMeError
        // handled is true once a signal has been sent. It is null only when the success branch
        // produced nothing, and the check at the end deals with that case.
        val handled = if (!it.isSuccessful) {
            val subCode = "-0078"
            error.setSubCodeOrAppend(subCode)
            // If the error body is missing or unreadable, a generic failed response stands in, so
            // the error object still gets a message and code.
            val errorResponse =
                it.errorBody()?.let { body -> body.getContentObject(client.context) }
                    ?: BaseResponse(success = false, message = "An error occurred")
            error.message = errorResponse.message ?: ""
            error.errorCode = errorResponse.responseCode
            client.handleAccountResponse(it, error, client.account, false, null)
            // For example, a 403 whose body has message "denied" and responseCode 12 emits
            // ApiException2("denied", 403, 12).
            emitter.onError(AccepttoApiClient.ApiException2(errorResponse.message ?: "", it.code(), errorResponse.responseCode))
            true
        } else {
            try {
                // A null body serializes to JSON null, which parses back to null and so leads to
                // the generic error at the end.
                val responseJson = Gson().toJsonTree(it.body()).toString()
                error.message = responseJson
                ErrorHandler.logError(error)
                val baseResponse: BaseResponse? = Gson().fromJson(responseJson, BaseResponse::class.java)
                when (baseResponse) {
                    is BaseJwtResponse -> {
                        // A signed response carries its data in a JWT verified with the server key
                        baseResponse.content?.let { token ->
                            val jwk = KeyStoreManager.getServerPublicKey(client.context)
                            // This throws on a bad signature or a malformed token. The catch below
                            // turns that into a parse failure rather than a success.
                            val jwt = Jwts.parser().verifyWith(jwk).build().parseSignedClaims(token)
                            val content = Gson().toJsonTree(jwt.payload).toString()
                            error.message = responseJson
                            ErrorHandler.logError(error)
                            val decodedContent = Gson().fromJson(content, BaseResponse::class.java)

                            decodedContent
                        } ?: baseResponse
                    }
                    else -> {
                        baseResponse
                    }
                }
            } catch (e: java.lang.Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message = "Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                null
            }?.let { response ->
                val result = DataResult(response)
                // A 2xx response whose body says success=false still reaches onSuccess, but the
                // result is flagged unsuccessful.
                if (response is BaseResponse) result.success = response.success
                emitter.onSuccess(result)
                true
            }
        }
        if (handled == null) {
            val subCode = "-0079"
            error.setSubCodeOrAppend(subCode)
            client.handleAccountResponse(it, error, client.account, false)
            emitter.onError(Throwable())
        }
    }
}
