/*
 * Turns one Retrofit response into the single outcome of a Single of DataResult<BaseResponse>. A
 * failed HTTP status is read from the error body into the shared ItsMeError, passed to
 * client.handleAccountResponse and emitted as ApiException2. A successful body goes through Gson
 * into a BaseResponse. When that body holds JWT content, it is replaced by the claims of the
 * token, but only after the token's signature is checked against the server public key.
 */
package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import retrofit2.Response

internal class BaseJwtResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError
) :
    (Response<BaseResponse>) -> Unit {
    override fun invoke(response: Response<BaseResponse>) {



        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // If there is no error body, or getContentObject yields null, a placeholder with
            // success=false is used, so parsedError is never null below.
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
            // Arguments are the server message, the HTTP status (for example 401) and the
            // responseCode from the body, in that order.
            emitter.onError(AccepttoApiClient.ApiException2(parsedError.message ?: "", response.code(), parsedError.responseCode))

        } else {
            var contentObject: BaseResponse? = null

            try {
                // The body is serialized back to JSON so one string can be logged and re-read. A
                // null body becomes JSON null, which Gson reads back as null, and that leads to
                // the failure branch below.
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
                        // parseSignedClaims throws on a malformed or expired token or a signature
                        // that does not match serverPublicKey. The catch below treats that like
                        // any parse failure.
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
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e"

                ErrorHandler.emitError(error)
                contentObject = null
            }

            // An HTTP success is emitted even when the body reports success=false, so callers must
            // check DataResult.success.
            contentObject?.also {
                emitter.onSuccess(

                    DataResult(data = it).apply {
                        success =
                            it.success
                    })

            } ?: let {

                // Reached for a null body or after the catch above; on the catch path, -0124 has
                // already been applied to error before this sub-code.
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
