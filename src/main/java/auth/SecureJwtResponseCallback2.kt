/*
 * Turns the Retrofit response of a secure-JWT request into one DataResult on an RxJava
 * SingleEmitter. The error object belongs to the request, so every sub code and message set here
 * can be seen through the request afterwards. A failed HTTP status is copied into that object,
 * reported to the client's account handling and emitted as an ApiException2. A successful body is
 * re-parsed, unwrapped from a verified JWT when signed, and emitted. Each call signals the emitter
 * exactly once.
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
import java.security.interfaces.RSAPublicKey
import app.logging.ErrorHandler
import keystore.KeyStoreManager
import retrofit2.Response

internal class SecureJwtResponseCallback2(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) {
    fun handleResponse(response: Response<BaseResponse>) {
        val error = request.itsMeError

        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            val errorBody = response.errorBody()
            // Without a readable error body the placeholder is used. For example, an HTTP 400 with
            // no body emits an exception with the message An error occurred and status 400.
            val errorContent = errorBody?.getContentObject(client.context)
                ?: BaseResponse(
                    false,
                    "An error occurred"
                )
            error.message = errorContent.message ?: ""
            error.errorCode = errorContent.responseCode
            client.handleAccountResponse(response, error, client.account, false, null)
            emitter.onError(
                AccepttoApiClient.ApiException2(
                    errorContent.message ?: "",
                    response.code(),
                    errorContent.responseCode
                )
            )
        } else {
            var content: BaseResponse? = null
            try {
                // Re-encoding and decoding the body gives a fresh BaseResponse. A null body turns
                // into the text null, decodes to null and reaches the -0079 branch.
                val data = Gson().toJsonTree(response.body()).toString()
                error.message = data
                ErrorHandler.logError(error)
                content = Gson().fromJson(data, BaseResponse::class.java)
                if (content is BaseJwtResponse) {
                    // Signed responses carry their payload in a JWT verified with the server key
                    val signatureContent = content?.content
                    if (signatureContent != null) {
                        val publicKeyObj: RSAPublicKey? =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // An invalid signature or malformed token makes the parser throw. Control
                        // then goes to the catch, which adds -0124 before -0079 is added below.
                        val jws = Jwts
                            .parser()
                            .verifyWith(publicKeyObj)
                            .build()
                            .parseSignedClaims(signatureContent)
                        val json: String = Gson().toJsonTree(jws!!.payload).toString()
                        error.message = data
                        ErrorHandler.logError(error)
                        content = Gson().fromJson(json, BaseResponse::class.java)
                    }
                }
            } catch (e: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + e
                ErrorHandler.emitError(error)
                content = null
            }
            if (content != null) {
                // The body's success field is carried over, so a response with success false is
                // still delivered through onSuccess and the caller has to test it.
                val wrappedResponse = DataResult(content)
                if (content is BaseResponse) {
                    wrappedResponse.success = content.success
                }
                emitter.onSuccess(wrappedResponse)
            } else {
                error.setSubCodeOrAppend("-0079")
                client.handleAccountResponse(response, error, client.account, false)
                emitter.onError(Throwable())
            }
        }
    }
}
