/*
 * Turns a Retrofit response for the applications list into exactly one call on an RxJava
 * SingleEmitter. The error branch and the success branch each produce an ApplicationsResponse or
 * null. The shared tail then wraps a non-null value in a successful ListResult and sends null to
 * onError. Along the way the injected error object collects the message, error code and sub-code
 * markers before it reaches the client's account handling or ErrorHandler.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.bravora.android.sdk.api.models.response.ApplicationsResponse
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
 * Handles the response for fetching the applications list.
 */
class ApplicationsResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val emitter: SingleEmitter<ListResult<ApplicationResponse>>
) {
    
    operator fun invoke(response: Response<ApplicationsResponse>) {
        // A non-2xx status takes this branch. The fallback BaseResponse covers both a missing
        // error body and one that getContentObject cannot turn into an object, so a 500 with no
        // body ends up with the default message.
        val baseResponse: ApplicationsResponse? = if (!response.isSuccessful) {
            // Parse error response
            val errorBodyObj = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(false, "Can't parse error response")

            // Prepare error details
            error.apply {
                // A parsed error body with a null message falls back to the default text;
                // only the fallback BaseResponse is sure to carry one.
                setMessage(errorBodyObj.message ?: "Can't parse error response")
                setErrorCode(errorBodyObj.responseCode)
                setSubCodeOrAppend("-0080")
            }
            // This branch always yields null, so once account handling is done the tail below
            // reports onError.
            client.handleAccountResponse(response, error, client.account, false)
            null
        } else {
            // Success path: map body to ApplicationsResponse (supports JWT envelope)
            val parsed: Any? = try {
                // Gson turns a null body into JSON null, so an empty 2xx body becomes the text
                // "null" and fromJson returns null, which then takes the -0081 path below.
                val json = Gson().toJsonTree(response.body()).toString()
                error.setMessage(json)
                ErrorHandler.logError(error)
                var result: Any? = Gson().fromJson(json, ApplicationsResponse::class.java)
                if (result is BaseJwtResponse) {
                    val content = result.content
                    if (content != null) {
                        val key: RSAPublicKey? = KeyStoreManager.getServerPublicKey(client.context)
                        // parseSignedClaims throws when the signature does not verify against the
                        // stored server key. The catch turns that into the -0124 marker and a null
                        // result, so unverified content is never returned.
                        val claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(content)
                        val payloadJson = Gson().toJsonTree(claims!!.payload).toString()
                        error.setMessage(json)
                        ErrorHandler.logError(error)
                        result = Gson().fromJson(payloadJson, ApplicationsResponse::class.java)
                    }
                }
                result
            } catch (e: Exception) {
                // Parsing failed
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${ApplicationsResponse::class.java.simpleName}]$e")
                ErrorHandler.emitError(error)
                null
            }

            // A parse failure also lands here, so in that case the error carries -0124 followed by
            // -0081.
            if (parsed == null) {
                // Empty body or parsing failure
                error.setSubCodeOrAppend("-0081")
                client.handleAccountResponse(response, error, client.account, false)
            }
            parsed as ApplicationsResponse?
        }

        val result = baseResponse?.run {
            ListResult(
                items = applications,
                success = true
            )
        }

        // onSuccess returns Unit, never null, so the elvis branch runs only when result is null.
        result?.let { emitter.onSuccess(it) } ?: emitter.onError(Throwable())
    }
}
