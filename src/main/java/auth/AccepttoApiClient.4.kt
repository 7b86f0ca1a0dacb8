package auth

import android.content.Context
import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.InviteResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import java.security.interfaces.RSAPublicKey
import keystore.KeyStoreManager
import retrofit2.Response

class AccepttoApiClient(private val context: Context) : BaseApiClient() {

    class ApiException2(message: String?, val errorCode: Int, val responseCode: String) :
        Exception(message)

    // Handles an invite response: a signed JWT payload replaces the plain body when present,
    // and every failure is reported before the emitter is notified.
    private fun inviteResponseHandler(
        emitter: SingleEmitter<DataResult<InviteResponse>>,
        error: ItsMeError,
    ): (Response<InviteResponse>) -> Unit = { response ->
        if (!response.isSuccessful) {
            // Status failures use code -0078, with message and response code taken from the parsed
            // error body, or a generic body when it cannot be parsed.
            error.errorCode = "-0078"
            val contentObject = response.errorBody()?.getContentObject(context)
                ?: BaseResponse(false, "An error occurred")
            error.errorMessage = contentObject.message ?: ""
            error.responseCode = contentObject.responseCode
            reportFailure(response, error, logSource(), false, null)
            emitter.onError(
                ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode)
            )
        } else {
            // A null result means parsing or signature checking threw, or Gson produced nothing;
            // both lead to the -0079 failure below.
            val result: InviteResponse? = try {
                val json = Gson().toJsonTree(response.body()).toString()
                error.errorMessage = json
                ErrorHandler.log(error)
                var parsed: InviteResponse? = Gson().fromJson(json, InviteResponse::class.java)
                // A JWT-style response carries its real payload in content, so the plain fields
                // are replaced only when content is present.
                if (parsed is BaseJwtResponse) {
                    val content = parsed.content
                    if (content != null) {
                        val key: RSAPublicKey = KeyStoreManager.getPublicKey(context)
                        // Verification uses the public key from KeyStoreManager; a bad signature
                        // throws and is handled by the catch as a -0124 parse error.
                        val claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(content)
                        val payloadJson = Gson().toJsonTree(claims!!.payload).toString()
                        error.errorMessage = json
                        ErrorHandler.log(error)
                        // The verified claims are re-read as an InviteResponse, so the caller sees
                        // only signed data from here on.
                        parsed = Gson().fromJson(payloadJson, InviteResponse::class.java)
                    }
                }
                parsed
            } catch (e: Exception) {
                error.errorCode = "-0124"
                error.errorMessage =
                    "Error parsing response to [class=" + InviteResponse::class.java.simpleName + "]" + e
                ErrorHandler.logError(error)
                null
            }
            if (result != null) {
                val dataResult = DataResult(result)
                // The success flag is copied only when the result is a BaseResponse; otherwise
                // DataResult keeps its own default.
                if (result is BaseResponse) {
                    dataResult.success = result.success
                }
                emitter.onSuccess(dataResult)
            } else {
                error.errorCode = "-0079"
                reportFailure(response, error, logSource(), false)
                // This Throwable has no message; the detail is only in the reported error.
                emitter.onError(Throwable())
            }
        }
    }
}
