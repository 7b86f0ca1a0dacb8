/*
 * Turns a Retrofit check-login response into a single outcome on the emitter: a DataResult or an
 * error. Failed HTTP calls are reported from the error body. Successful bodies go through Gson
 * again, and a JWT-carrying body has its signed content checked against the server public key and
 * read a second time as the real CheckLoginResponse. One shared ItsMeError gathers sub-codes and
 * messages along each path.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import app.account.DataResult
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import app.logging.ErrorHandler
import keystore.KeyStoreManager
import retrofit2.Response

internal class CheckLoginResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<CheckLoginResponse>>,
        private val error: ItsMeError
) {
    fun handleResponse(response: Response<CheckLoginResponse>) {
        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // A missing or unreadable error body falls back to a failed BaseResponse with a
            // generic message, so the message and response code below always have a source.
            val errorBody = response.errorBody()?.getContentObject(client.context) ?: BaseResponse(false, "An error occurred")
            error.setMessage(errorBody.message ?: "")
            error.setErrorCode(errorBody.responseCode)

            client.handleAccountResponse(response, error, client.account, false, null)

            // ApiException2 carries both the HTTP status and the body's response code so callers
            // can tell them apart.
            emitter.onError(AccepttoApiClient.ApiException2((errorBody.message ?: ""), response.code(), errorBody.responseCode))
        } else {
            val loginResponse = try {
                // Serialising the parsed body again gives a JSON string that is both logged and
                // read back. A null body becomes the text null, which Gson reads back as null, so
                // it ends on the -0079 path.
                val content = Gson().toJsonTree(response.body()).toString()
                error.setMessage(content)
                ErrorHandler.logError(error)
                var jsonResponse = Gson().fromJson(content, CheckLoginResponse::class.java)
                // Only a BaseJwtResponse with non-null content is unwrapped. Any other result is
                // returned as first parsed.
                if (jsonResponse is BaseJwtResponse && jsonResponse.content != null) {
                    val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                    // A signature that does not verify against the server public key makes parsing
                    // throw, which lands in the catch below instead of yielding claims.
                    val jwt = Jwts.parser()
                        .verifyWith(publicKey)
                        .build()
                        .parseSignedClaims(jsonResponse.content)

                    val payload = Gson().toJsonTree(jwt!!.payload).toString()
                    error.setMessage(content)
                    ErrorHandler.logError(error)
                    // The verified claims, not the outer body, become the CheckLoginResponse that
                    // is handed on.
                    jsonResponse = Gson().fromJson(
                        payload,
                        CheckLoginResponse::class.java
                    )
                }
                jsonResponse
            } catch (e: Exception) {
                // Any failure in serialising, verifying or parsing is reported here and yields
                // null, so the -0079 branch also runs and both sub-codes are set on the error.
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${CheckLoginResponse::class.java.simpleName}]" + e)
                ErrorHandler.emitError(error)
                null
            }

            if (loginResponse != null) {
                val apiResult = DataResult(loginResponse)
                // DataResult success follows the body's own success flag, so an HTTP 2xx can still
                // carry a failed result.
                if (loginResponse is BaseResponse) { apiResult.success = loginResponse.success }
                emitter.onSuccess(apiResult)
            } else {
                // Reached when parsing failed or produced null. The account response handler is
                // still called before the bare Throwable is emitted.
                error.setSubCodeOrAppend("-0079")
                client.handleAccountResponse(response, error, client.account, false)
                emitter.onError(Throwable())
            }
        }
    }
}
