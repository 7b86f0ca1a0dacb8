/*
 * Maps a Retrofit BaseResponse onto a single-value emitter, writing sub-codes and messages onto a
 * caller-supplied error object. A failing status is reported to account handling and emitted as
 * ApiException2. A successful body is reserialized and reparsed; for a BaseJwtResponse with a
 * token, the body is swapped for that token's verified claims. When nothing usable comes out, a
 * final check emits a bare error.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

class BaseResponseHandler2(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError,
) : (Response<BaseResponse>) -> Unit {
    override fun invoke(it: Response<BaseResponse>) {
        // response is true whenever the emitter has already been signalled. It is null only after
        // a failure in the successful-status branch.
        val response = if (!it.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // If errorBody is absent or cannot be read into an object, a generic failed
            // BaseResponse stands in, so the error keeps a message and code.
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
                val responseJson = Gson().toJsonTree(it.body()).toString()
                error.message = responseJson
                ErrorHandler.logError(error)
                // The parsed object carries the server's own success flag, which is copied into
                // the DataResult below.
                val baseResponse = Gson().fromJson(responseJson, BaseResponse::class.java)
                when (baseResponse) {
                    is BaseJwtResponse -> {
                        // A signed response carries its data in a JWT verified with the server key
                        val token = baseResponse.content
                        token?.let {
                            val jwk = KeyStoreManager.getServerPublicKey(client.context)
                            // Any throw from key lookup or signature checking is caught below, so
                            // a token that fails verification never reaches onSuccess.
                            val jwt = Jwts.parser().verifyWith(jwk).build().parseSignedClaims(token)
                            val content = Gson().toJsonTree(jwt.payload).toString()
                            error.message = responseJson
                            ErrorHandler.logError(error)
                            val decodedContent = Gson().fromJson(content, BaseResponse::class.java)

                            decodedContent
                        } ?: baseResponse

                    }
                    else -> baseResponse
                }
            } catch (e: java.lang.Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message = "Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                null
            }?.let { response ->
                val result = DataResult(response)
                if (response is BaseResponse) result.success = response.success
                emitter.onSuccess(result)
                true
            }
        }
        // For example, a 200 response with an empty body reparses to null, skips onSuccess and
        // ends up here, emitting a Throwable with no message.
        if (response == null) {
            error.setSubCodeOrAppend("-0079")
            client.handleAccountResponse(it, error, client.account, false)
            emitter.onError(Throwable())
        }
    }
}
