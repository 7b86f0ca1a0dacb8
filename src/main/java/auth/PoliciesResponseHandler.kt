/*
 * Handles a Retrofit response for the policies request and signals the emitter once, either with a
 * DataResult of PoliciesResponse or with an error. Error bodies are read as plain BaseResponse.
 * Successful bodies are reparsed as PoliciesResponse, and a BaseJwtResponse with content is
 * replaced by its verified claims decoded as PoliciesResponse. The supplied error object
 * accumulates sub-codes and the last message seen.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.PoliciesResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

class PoliciesResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<PoliciesResponse>>,
    private val error: ItsMeError
) : (Response<PoliciesResponse>) -> Unit {
    override fun invoke(it: Response<PoliciesResponse>) {
        val response = if (!it.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // Even here the body is read as a BaseResponse, not as a PoliciesResponse. A null
            // result becomes a generic failure, so the message and code still get values.
            val errorResponse =
                it.errorBody()?.let { body -> body.getContentObject(client.context) }
                    ?: BaseResponse(success = false, message = "An error occurred")
            error.message = errorResponse.message ?: ""
            error.errorCode = errorResponse.responseCode
            client.handleAccountResponse(it, error, client.account, false, null)
            emitter.onError(AccepttoApiClient.ApiException2(errorResponse.message ?: "", it.code(), errorResponse.responseCode))
            true
        } else {
            try {
                // Serializing and reparsing as PoliciesResponse gives one object type for both
                // plain and signed payloads.
                val responseJson = Gson().toJsonTree(it.body()).toString()
                error.message = responseJson
                ErrorHandler.logError(error)
                val baseResponse = Gson().fromJson(responseJson, PoliciesResponse::class.java)
                when (baseResponse) {
                    is BaseJwtResponse -> {
                        // A signed response carries its data in a JWT verified with the server key
                        val token = baseResponse.content
                        token?.let {
                            val jwk = KeyStoreManager.getServerPublicKey(client.context)
                            val jwt = Jwts.parser().verifyWith(jwk).build().parseSignedClaims(token)
                            val content = Gson().toJsonTree(jwt.payload).toString()
                            error.message = responseJson
                            ErrorHandler.logError(error)
                            val decodedContent = Gson().fromJson(content, PoliciesResponse::class.java)

                            decodedContent
                        } ?: baseResponse
                    }
                    else -> baseResponse
                }

            } catch (e: java.lang.Exception) {
                error.setSubCodeOrAppend("-0124")
                // The message names the target class and the caught exception, for example a
                // signature failure from the JWT verification above.
                error.message = "Error parsing response to [class=${PoliciesResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                null
            }?.let { response ->
                val result = DataResult(response)
                // The success flag is copied only when the decoded object is a BaseResponse;
                // otherwise DataResult's own value stands.
                if (response is BaseResponse) result.success = response.success
                emitter.onSuccess(result)
                true
            }
        }
        // A null here means the body was null or could not be parsed. Failed statuses have already
        // emitted ApiException2 and returned true.
        if (response == null) {
            error.setSubCodeOrAppend("-0079")
            client.handleAccountResponse(it, error, client.account, false)
            emitter.onError(Throwable())
        }
    }
}
