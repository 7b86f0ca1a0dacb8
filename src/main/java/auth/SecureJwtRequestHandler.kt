/*
 * Completes a Single of DataResult<BaseResponse> for a secure JWT request, using the ItsMeError
 * carried by that request. Error statuses are decoded from the error body, reported to
 * client.handleAccountResponse and raised as ApiException2. A successful body is logged, parsed
 * and, when it contains signed JWT content, replaced by claims verified with the server public key
 * from KeyStoreManager. A failure to parse or verify falls through to a plain Throwable.
 */
package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import retrofit2.Response

internal class SecureJwtRequestHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val request: AccepttoSecureJwtRequest
) :
    (Response<BaseResponse>) -> Unit {
    override fun invoke(response: Response<BaseResponse>) {

        // The error object belongs to the request, so every message and sub-code written below
        // also changes request.itsMeError.
        val error = request.itsMeError

        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // getContentObject runs only when an error body exists. Otherwise, and when it returns
            // null, the generic "An error occurred" response takes its place.
            val parsedError = response.errorBody()?.let {
                it.getContentObject(client.context)
            } ?: BaseResponse(
                success = false,
                message = "An error occurred"
            )

            error.message = parsedError.message ?: ""
            error.errorCode = parsedError.responseCode
            client.handleAccountResponse(
                response,
                error,
                client.account,
                false,
                null
            )
            // The subscriber receives the server message, the HTTP status and the body's
            // responseCode.
            emitter.onError(AccepttoApiClient.ApiException2(parsedError.message ?: "", response.code(), parsedError.responseCode))

        } else {
            var contentObject: BaseResponse? = null

            try {
                // A null body serializes to JSON null and parses back to null, which reaches the
                // -0079 branch.
                val resp: String = Gson().toJsonTree(response.body()).toString()
                error.message = resp
                ErrorHandler.logError(error)
                contentObject = Gson().fromJson<BaseResponse>(
                    resp,
                    BaseResponse::class.java
                )

                if (contentObject is BaseJwtResponse) {
                    (contentObject as? BaseJwtResponse)?.content?.also {

                        val serverPublicKey =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // Throws unless the token parses, has not expired and is signed by the key
                        // matching serverPublicKey.
                        val claims = Jwts
                            .parser()
                            .verifyWith(serverPublicKey)
                            .build()
                            .parseSignedClaims(it)
                            .payload

                        val json = Gson().toJsonTree(claims).toString()
                        error.message = resp
                        ErrorHandler.logError(error)
                        contentObject =
                            Gson().fromJson<BaseResponse>(
                                json,
                                BaseResponse::class.java
                            )
                    }
                }
            } catch (e: Exception) {
                // The exception text is appended to the class name, for example "Error parsing
                // response to [class=BaseResponse]" followed by the exception's toString.
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e"

                ErrorHandler.emitError(error)
                contentObject = null
            }

            // An HTTP success is always emitted via onSuccess when parsing worked, with success
            // taken from the body.
            contentObject?.also {
                emitter.onSuccess(

                    DataResult(data = it).apply {
                        success =
                            it.success
                    })

            } ?: let {

                // On this path, handleAccountResponse is called with four arguments, unlike the
                // error branch above.
                error.setSubCodeOrAppend("-0079")
                client.handleAccountResponse(
                    response,
                    error,
                    client.account,
                    false
                )
                emitter.onError(Throwable())
            }
        }
    }
}
