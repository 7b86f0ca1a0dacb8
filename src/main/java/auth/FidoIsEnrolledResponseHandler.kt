/*
 * Turns the Retrofit response of a FIDO enrollment check into one result on an RxJava
 * SingleEmitter. handleResponse splits on HTTP success. A failed response is copied into the
 * shared error object, reported to the client's account handling and emitted as an ApiException2.
 * A successful body is re-parsed, unwrapped from a verified JWT when signed, and emitted in a
 * DataResult. Every call ends in exactly one onSuccess or onError, and the error object is changed
 * in place on each path.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.FidoIsEnrolledResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import java.security.interfaces.RSAPublicKey
import app.logging.ErrorHandler
import keystore.KeyStoreManager
import retrofit2.Response

internal class FidoIsEnrolledResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<FidoIsEnrolledResponse>>,
    private val error: ItsMeError
) {
    fun handleResponse(response: Response<FidoIsEnrolledResponse>) {
        val error = this.error

        if (!response.isSuccessful) {
            error.setSubCodeOrAppend("-0078")
            val errorBody = response.errorBody()
            // A missing error body, or one getContentObject cannot read, falls back to a failure
            // placeholder. For example, an HTTP 500 with no body emits an exception with the
            // message An error occurred and code 500.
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
            var content: FidoIsEnrolledResponse? = null
            try {
                // Round-trips the body through Gson. A null body becomes the JSON text null, which
                // parses back to null, so it ends in the -0079 path below.
                val data = Gson().toJsonTree(response.body()).toString()
                error.message = data
                ErrorHandler.logError(error)
                content = Gson().fromJson(data, FidoIsEnrolledResponse::class.java)
                if (content is BaseJwtResponse) {
                    // Signed responses carry their payload in a JWT verified with the server key
                    val signatureContent = content?.content
                    if (signatureContent != null) {
                        val publicKeyObj: RSAPublicKey? =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // The JJWT parser throws when the signature does not verify against the
                        // stored server key, which sends control to the catch below.
                        val jws = Jwts
                            .parser()
                            .verifyWith(publicKeyObj)
                            .build()
                            .parseSignedClaims(signatureContent)
                        val json: String = Gson().toJsonTree(jws!!.payload).toString()
                        error.message = data
                        ErrorHandler.logError(error)
                        content = Gson().fromJson(json, FidoIsEnrolledResponse::class.java)
                    }
                }
            } catch (e: Exception) {
                // After a parse or signature failure content is null, so -0124 is passed to
                // setSubCodeOrAppend here and -0079 follows below, in that order.
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=" + FidoIsEnrolledResponse::class.java.simpleName + "]" + e
                ErrorHandler.emitError(error)
                content = null
            }
            if (content != null) {
                val wrappedResponse = DataResult(content)
                if (content is BaseResponse) {
                    // The decoded success flag is copied, so a body with success false still goes
                    // out through onSuccess, and callers must check the flag.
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
