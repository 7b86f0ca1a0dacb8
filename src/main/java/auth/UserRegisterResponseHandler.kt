/*
 * Resolves a user registration response into exactly one RxJava emitter call. A non-2xx status
 * returns early with an ApiException2 built from the parsed error body. A 2xx body is
 * re-serialized to JSON and parsed as UserRegisterResponse, and when it is a BaseJwtResponse with
 * content it is replaced by the signature-verified payload. A parsed value goes to onSuccess in a
 * DataResult. A null result leads to account handling and onError.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import java.security.interfaces.RSAPublicKey
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import retrofit2.Response

/**
 * Handles the response of a user registration request.
 */
class UserRegisterResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<UserRegisterResponse>>,
    private val error: ItsMeError
) {
    
    operator fun invoke(response: Response<UserRegisterResponse>) {
        if (!response.isSuccessful) {
            // The -0078 marker is set before the body is read, so it is present even when the
            // error body cannot be parsed and the default message is used.
            error.setSubCodeOrAppend("-0078")
            val errResp = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(false, "An error occurred")
            error.setMessage(errResp.message ?: "")
            error.setErrorCode(errResp.responseCode)
            client.handleAccountResponse(response, error, client.account, false, null)
            // The exception pairs the HTTP status code with the response code taken from the body.
            emitter.onError(AccepttoApiClient.ApiException2(errResp.message ?: "", response.code(), errResp.responseCode))
            return
        }

        val baseResponse: Any? = try {
            // Parse & unwrap JWT envelope if present
            val json = Gson().toJsonTree(response.body()).toString()
            error.setMessage(json)
            ErrorHandler.logError(error)
            // A 2xx response with no body serializes to JSON null, so this parse yields null and
            // ends at the -0079 path below.
            var parsed: Any? = Gson().fromJson(json, UserRegisterResponse::class.java)
            if (parsed is BaseJwtResponse) {
                val content = parsed.content
                if (content != null) {
                    val key: RSAPublicKey? = KeyStoreManager.getServerPublicKey(client.context)
                    // A signature that fails against the stored server key throws. The catch then
                    // records -0124 and yields null instead of the unverified content.
                    val claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(content)
                    val payloadJson = Gson().toJsonTree(claims!!.payload).toString()
                    error.setMessage(json)
                    ErrorHandler.logError(error)
                    parsed = Gson().fromJson(payloadJson, UserRegisterResponse::class.java)
                }
            }
            parsed
        } catch (e: Exception) {
            // Parsing failed, return null
            error.setSubCodeOrAppend("-0124")
            error.setMessage("Error parsing response to [class=${UserRegisterResponse::class.java.simpleName}]$e")
            ErrorHandler.emitError(error)
            null
        }

        baseResponse?.apply {
            // The cast holds on both paths, since each fromJson call targets UserRegisterResponse.
            val result = DataResult(this as UserRegisterResponse)

            // Mirror flags if DTO implements BaseResponse
            when (this) {
                is BaseResponse -> result.success = this.success
            }
            emitter.onSuccess(result)
        } ?: run {
            error.setSubCodeOrAppend("-0079")
            // After a parse failure the error carries -0124 followed by -0079 before onError.
            client.handleAccountResponse(response, error, client.account, false)
            emitter.onError(Throwable())
        }
    }
}
