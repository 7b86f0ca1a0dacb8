/*
 * Resolves a secure JWT request's response into exactly one RxJava emitter call, recording
 * everything in the error object held by the request itself. A non-2xx status becomes an
 * ApiException2 and returns early. A 2xx body is re-serialized and parsed as BaseResponse, then
 * replaced by the verified JWT payload when it carries content. A null result or a failure leads
 * to account handling and onError.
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
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

/**
 * Handles the response of a secure JWT request.
 */
class SecureJwtResponseHandler2(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) {
    
    operator fun invoke(response: Response<BaseResponse>) {
        // Every marker and message below is written into the request's own error object, not into
        // one passed to this handler.
        val error = request.itsMeError

        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            val errResp = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(false, "An error occurred")
            error.setMessage(errResp.message ?: "")
            error.setErrorCode(errResp.responseCode)
            client.handleAccountResponse(response, error, client.account, false, null)
            // The exception carries the body's message, the HTTP status code and the body's
            // response code, so callers can tell transport status from server code.
            emitter.onError(AccepttoApiClient.ApiException2(errResp.message ?: "", response.code(), errResp.responseCode))
            return
        }

        val baseResponse: Any? = try {
            // Parse & unwrap JWT envelope if present
            val json = Gson().toJsonTree(response.body()).toString()
            error.setMessage(json)
            ErrorHandler.logError(error)
            var parsed: Any? = Gson().fromJson(json, BaseResponse::class.java)
            if (parsed is BaseJwtResponse) {
                val content = parsed.content
                if (content != null) {
                    val key: RSAPublicKey? = KeyStoreManager.getServerPublicKey(client.context)
                    val claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(content)
                    // The claims payload is serialized back to JSON so that Gson binds it to
                    // BaseResponse the same way it binds the outer body.
                    val payloadJson = Gson().toJsonTree(claims!!.payload).toString()
                    error.setMessage(json)
                    ErrorHandler.logError(error)
                    parsed = Gson().fromJson(payloadJson, BaseResponse::class.java)
                }
            }
            parsed
        } catch (e: Exception) {
            // Parsing failed, return null
            error.setSubCodeOrAppend("-0124")
            error.setMessage("Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e")
            ErrorHandler.emitError(error)
            null
        }

        baseResponse?.apply {
            // Once this cast succeeds, the BaseResponse branch below is always taken, so success
            // always mirrors the parsed flag.
            val result = DataResult(this as BaseResponse)

            // Mirror flags if DTO implements BaseResponse
            when (this) {
                is BaseResponse -> result.success = this.success
            }
            emitter.onSuccess(result)
        } ?: run {
            // Reached on an empty 2xx body or after the catch above. In the catch case both -0124
            // and -0079 are recorded.
            error.setSubCodeOrAppend("-0079")
            client.handleAccountResponse(response, error, client.account, false)
            emitter.onError(Throwable())
        }
    }
}
