package auth

import com.bravora.android.sdk.api.errors.ItsMeError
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
 * Turns a BaseResponse HTTP response into exactly one emitter signal, verifying JWT content when
 * present.
 */
internal class BaseResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
) {
    fun handleResponse(response: Response<BaseResponse>) {
        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // If the error body is missing or unreadable, a generic failed BaseResponse stands in
            // so later reads never hit null.
            val errorBody = response.errorBody()?.getContentObject(client.context) ?: BaseResponse(false, "An error occurred")
            error.setMessage(errorBody.message ?: "")
            error.setErrorCode(errorBody.responseCode)

            client.handleAccountResponse(response, error, client.account, false, null)

            // ApiException2 carries both the HTTP status and the body's response code so callers
            // can tell them apart.
            emitter.onError(AccepttoApiClient.ApiException2((errorBody.message ?: ""), response.code(), errorBody.responseCode))
        } else {
            val baseResponse = try {
                val content = Gson().toJsonTree(response.body()).toString()
                error.setMessage(content)
                ErrorHandler.logError(error)
                var jsonResponse = Gson().fromJson(content, BaseResponse::class.java)
                // Only JWT responses with non-null content are verified; other bodies pass through
                // as parsed.
                if (jsonResponse is BaseJwtResponse && jsonResponse.content != null) {
                    val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                    // A bad signature or expired token throws here and ends in the catch, giving a
                    // null result.
                    val jwt = Jwts.parser()
                        .verifyWith(publicKey)
                        .build()
                        .parseSignedClaims(jsonResponse.content)

                    val payload = Gson().toJsonTree(jwt!!.payload).toString()
                    error.setMessage(content)
                    ErrorHandler.logError(error)
                    // The verified payload replaces the outer object, so unsigned outer fields are
                    // dropped.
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
                // Null sends flow to the failure branch, so a parse or verify failure is never
                // emitted as success.
                null
            }

            if (baseResponse != null) {
                val apiResult = DataResult(baseResponse)
                // Result success follows the body's success flag, not the HTTP status alone.
                if (baseResponse is BaseResponse) { apiResult.success = baseResponse.success }
                emitter.onSuccess(apiResult)
            } else {
                error.setSubCodeOrAppend("-0079")
                client.handleAccountResponse(response, error, client.account, false)
                // A bare Throwable is emitted; details travel in the error logged by
                // handleErrorResponse.
                emitter.onError(Throwable())
            }
        }
    }
}
