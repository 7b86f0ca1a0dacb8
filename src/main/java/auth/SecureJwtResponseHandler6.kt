/*
 * Maps the Retrofit response of a secure-JWT request onto a single DataResult signal on an RxJava
 * SingleEmitter. All failure details go into the request's own error object, which is changed in
 * place. A non-2xx status is reported to the client's account handling and emitted as an
 * ApiException2 with the HTTP and response codes. A 2xx body is parsed, replaced by the verified
 * JWT payload when signed, and emitted. No path signals the emitter twice.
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

internal class SecureJwtResponseHandler6(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) {
    fun handleResponse(response: Response<BaseResponse>) {
        val error = request.itsMeError

        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            val errorBody = response.errorBody()
            // The placeholder covers both a missing error body and one that cannot be read. For
            // example, an HTTP 403 with no body yields an exception with the message An error
            // occurred and code 403.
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
                // Gson re-serialises the body and parses it back. A null body gives the text null
                // and then a null content, which takes the -0079 branch.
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
                        // Parsing throws when the token fails verification against the stored
                        // server key, so the catch adds -0124 and -0079 is added later.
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
                // success mirrors the decoded body, so a response whose success field is false is
                // still delivered as onSuccess and must be checked by the subscriber.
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
