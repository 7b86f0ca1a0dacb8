/*
 * Turns a Retrofit response for the secure JWT request into one signal on the Single emitter.
 * Non-2xx responses end in an ApiException2. 2xx bodies pass through Gson and, when they carry a
 * signed JWT, are replaced by its verified claims before being emitted as a DataResult. Every
 * failure is first reported through handleAccountResponse.
 */
package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import keystore.KeyStoreManager
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import retrofit2.Response

class SecureJwtResponseHandler8(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) {

    operator fun invoke(response: Response<BaseResponse>) {
        // The request's error object is changed in place, and every branch writes subCode and
        // message onto it before logging or reporting.
        var error = request.itsMeError
        if (!response.isSuccessful) {
            error.subCode = "-0078"
            // When there is no error body or it yields null, a generic failed BaseResponse is
            // used, so message and responseCode can still be read below.
            val responseBody = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(success = false, message = "An error occurred")
            error.message = responseBody.message ?: ""
            error.errorCode = responseBody.responseCode

            client.handleAccountResponse(response, error, client.account, false, null)
            emitter.onError(AccepttoApiClient.ApiException2(
                responseBody.message ?: "",
                response.code(),
                responseBody.responseCode
            ))
        } else {
            val body: BaseResponse? =
                try {
                    // A null body serializes to the JSON text null, which Gson reads back as null,
                    // so that case ends in the -0079 branch below.
                    val content = Gson().toJsonTree(response.body()).toString()
                    error.message = content
                    ErrorHandler.logError(error)
                    val res = Gson().fromJson(content, BaseResponse::class.java)
                    if (res is BaseJwtResponse) {
                        val jwt = res.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            // Verifies the JWT signature with the server public key, and an
                            // invalid or malformed token throws and lands in the catch below.
                            val claims = Jwts.parser().verifyWith(publicKey).build().parseSignedClaims(jwt)
                            val jsonBody = Gson().toJsonTree(claims.payload).toString()
                            error.message = content
                            ErrorHandler.logError(error)
                            Gson().fromJson(jsonBody, BaseResponse::class.java)
                        } else {
                            res
                        }
                    } else {
                        res
                    }
                } catch (e: Exception) {
                    // The catch yields null, so -0079 later overwrites this subCode, and only the
                    // emitted error keeps -0124.
                    error.subCode = "-0124"
                    error.message = "Error parsing response to [class=${BaseResponse::class.java.simpleName}]$e"
                    ErrorHandler.emitError(error)
                    null
                }

            if (body != null) {
                val res = DataResult(body)
                if (body is BaseResponse) {
                    res.success = body.success
                }
                emitter.onSuccess(res)
            } else {
                error.subCode = "-0079"
                client.handleAccountResponse(response, error, client.account, false)
                emitter.onError(Throwable())
            }
        }
    }
}
