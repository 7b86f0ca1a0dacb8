/*
 * Maps a Retrofit response onto a Single of DataResult<BaseResponse>, writing the diagnostic
 * details of each path into the ItsMeError it was given. Non-2xx responses become ApiException2
 * after client.handleAccountResponse sees them. A 2xx body is logged, parsed as BaseResponse and,
 * if it wraps JWT content, swapped for the token's claims once they verify against the stored
 * server public key.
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

internal class BaseResponseSingleHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError
) :
    (Response<BaseResponse>) -> Unit {
    override fun invoke(response: Response<BaseResponse>) {



        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            // Falls back to a generic failure response when the error body is missing or
            // unreadable, so message and responseCode can always be read.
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
            // The HTTP status comes from Retrofit and the second code from the parsed body, so the
            // two can differ.
            emitter.onError(AccepttoApiClient.ApiException2(parsedError.message ?: "", response.code(), parsedError.responseCode))

        } else {
            var contentObject: BaseResponse? = null

            try {
                // Round-tripping through a JSON tree lets the same text feed both the log and the
                // typed parse. A null body ends up as a null contentObject.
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
                        // Verification failures throw here and land in the catch, so an unverified
                        // token is never emitted.
                        val claims = Jwts
                            .parser()
                            .verifyWith(serverPublicKey)
                            .build()
                            .parseSignedClaims(it)
                            .payload

                        // The claims map is re-read as BaseResponse, so only claim names matching
                        // its fields carry over.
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

            // success mirrors the body's own flag, not the HTTP status.
            contentObject?.also {
                emitter.onSuccess(

                    DataResult(data = it).apply {
                        success =
                            it.success
                    })

            } ?: let {

                // Covers both a null parse result and a caught exception; either way the
                // subscriber gets a Throwable with no message.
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
