/*
 * Turns a user settings response into one signal on the Single emitter. Non-2xx statuses fill the
 * error object from the error body and emit an ApiException2. 2xx bodies are re-parsed with Gson,
 * optionally replaced by the verified claims of a signed JWT, and emitted in a DataResult. Every
 * failure reaches handleAccountResponse with isUserSettingsRequest set to true before the emitter
 * is signalled.
 */
package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import keystore.KeyStoreManager
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import retrofit2.Response

class UserSettingsResponseHandler(
        private val client : AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<UserSettingsResponse>>,
        private val error: ItsMeError,
    ) {
    operator fun invoke(response: Response<UserSettingsResponse>) {
        if (!response.isSuccessful) {
            error.subCode = "-0078"
            // A generic failed BaseResponse is used when the error body is absent or yields null,
            // so message and responseCode are always readable.
            val responseBody = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(success = false, message = "An error occurred")
            error.message = responseBody.message ?: ""
            error.errorCode = responseBody.responseCode

            client.handleAccountResponse(response, error, client.account, isUserSettingsRequest = true, null)
            emitter.onError(AccepttoApiClient.ApiException2(
                responseBody.message ?: "",
                response.code(),
                responseBody.responseCode
            ))
        } else {
            val body: UserSettingsResponse? =
                try {
                    // A null body becomes the JSON text null, Gson returns null for it, and the
                    // flow ends in the -0079 branch.
                    val content = Gson().toJsonTree(response.body()).toString()
                    error.message = content
                    ErrorHandler.logError(error)
                    val res = Gson().fromJson(content, UserSettingsResponse::class.java)
                    if (res is BaseJwtResponse) {
                        val jwt = res.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                            // A bad signature or malformed token throws here and is caught below,
                            // so unverified claims are never emitted.
                            val claims = Jwts.parser().verifyWith(publicKey).build().parseSignedClaims(jwt)
                            val jsonBody = Gson().toJsonTree(claims.payload).toString()
                            error.message = content
                            ErrorHandler.logError(error)
                            Gson().fromJson(jsonBody, UserSettingsResponse::class.java)
                        } else {
                            res
                        }
                    } else {
                        res
                    }
                } catch (e: Exception) {
                    error.subCode = "-0124"
                    error.message = "Error parsing response to [class=${UserSettingsResponse::class.java.simpleName}]$e"
                    ErrorHandler.emitError(error)
                    null
                }

            if (body != null) {
                // The DataResult's success flag is copied from the parsed body.
                val res = DataResult(body)
                if (body is BaseResponse) {
                    res.success = body.success
                }
                emitter.onSuccess(res)
            } else {
                // Reached both for a null body and after the catch, so it overwrites any -0124
                // subCode.
                error.subCode = "-0079"
                client.handleAccountResponse(response, error, client.account , isUserSettingsRequest = true)
                emitter.onError(Throwable())
            }
        }
    }
}
