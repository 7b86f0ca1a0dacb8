package auth

import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import app.account.DataResult
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import app.logging.ErrorHandler
import keystore.KeyStoreManager
import retrofit2.Response

/**
 * Same flow as BaseResponseHandler, but the error object comes from the request, so codes set here
 * go onto that request's error.
 */
internal class SecureJwtResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
) {
    fun handleResponse(response: Response<BaseResponse>) {
        // Read once per response, so sub codes appended below build up on the request's own error.
        val error = request.itsMeError
        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // If the error body is missing or unreadable, a generic failed BaseResponse stands in
            // so later reads never hit null.
            val errorBody = response.errorBody()?.getContentObject(client.context) ?: BaseResponse(false, "An error occurred")
            error.setMessage(errorBody.message ?: "")
            error.setErrorCode(errorBody.responseCode)

            client.handleAccountResponse(response, error, client.account, false, null)

            emitter.onError(AccepttoApiClient.ApiException2((errorBody.message ?: ""), response.code(), errorBody.responseCode))
        } else {
            val baseResponse = try {
                val content = Gson().toJsonTree(response.body()).toString()
                error.setMessage(content)
                ErrorHandler.logError(error)
                var jsonResponse = Gson().fromJson(content, BaseResponse::class.java)
                // Only JWT responses with non-null content are verified against the stored server
                // public key.
                if (jsonResponse is BaseJwtResponse && jsonResponse.content != null) {
                    val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                    // Verification failure throws and is caught below, giving null instead of
                    // unverified data.
                    val jwt = Jwts.parser()
                        .verifyWith(publicKey)
                        .build()
                        .parseSignedClaims(jsonResponse.content)

                    val payload = Gson().toJsonTree(jwt!!.payload).toString()
                    error.setMessage(content)
                    ErrorHandler.logError(error)
                    // The verified payload replaces the outer object.
                    jsonResponse = Gson().fromJson(
                        payload,
                        BaseResponse::class.java
                    )
                }
                jsonResponse
            } catch (e: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${BaseResponse::class.java.simpleName}]" + e)
                ErrorHandler.emitError(error)
                null
            }

            if (baseResponse != null) {
                val apiResult = DataResult(baseResponse)
                // Result success follows the body's success flag, so an HTTP 2xx may still report
                // failure.
                if (baseResponse is BaseResponse) { apiResult.success = baseResponse.success }
                emitter.onSuccess(apiResult)
            } else {
                error.setSubCodeOrAppend("-0079")
                client.handleAccountResponse(response, error, client.account, false)
                // A bare Throwable is emitted; details are carried by the request's error.
                emitter.onError(Throwable())
            }
        }
    }
}
