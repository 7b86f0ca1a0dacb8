/*
 * Converts a user profile response into a profile result, decoding a signed JWT payload when one
 * is present. Failures never call emitter.onError here. A non-2xx status, a parse or verification
 * exception, or a null body all leave body null, are reported through handleAccountResponse, and
 * end in forwardUserProfileFallback with the filled error object.
 */
package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import keystore.KeyStoreManager
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import retrofit2.Response

class UserProfileResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val emitter: SingleEmitter<DataResult<UserProfileResponse>>,
) {

    operator fun invoke(response: Response<UserProfileResponse>) {
        // body stays null on the non-2xx path, which is what sends that path to the fallback at
        // the end.
        var body: UserProfileResponse? = null
        if (!response.isSuccessful) {
            val responseBody = response.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(success = false, message = "Can't parse error response")
            // A parsed error body with a null message gets the generic parse message.
            error.message = responseBody.message ?: "Can't parse error response"
            error.errorCode = responseBody.responseCode
            error.subCode = "-0080"


            client.handleAccountResponse(response , error , client.account, false)
        } else {
            try {
                val encrypt = Gson().toJsonTree(response.body()).toString()
                error.message = encrypt
                ErrorHandler.logError(error)
                // A null response body serializes to the text null and parses back to null, which
                // leads to the -0081 branch.
                body = Gson().fromJson(
                    encrypt, UserProfileResponse::class.java
                )

                if(body is BaseJwtResponse) {
                    // Only a non-null content is verified, and a JWT response without it is
                    // emitted as parsed.
                    body.content?.also { jwt ->
                        val publicKey = KeyStoreManager.getServerPublicKey(client.context)
                        val claims = Jwts.parser().verifyWith(publicKey).build().parseSignedClaims(jwt)
                        val jsonBody = Gson().toJsonTree(claims.payload).toString()
                        error.message = encrypt
                        ErrorHandler.logError(error)
                        body = Gson().fromJson(jsonBody, UserProfileResponse::class.java)
                    }
                }

            } catch (e: Exception) {
                // When the catch runs, body is null, so -0081 replaces this subCode before
                // handleAccountResponse.
                error.subCode = "-0124"
                error.message =
                    "Error parsing response to [class=${UserProfileResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                body = null
            }

            if (body == null) {
                error.subCode = "-0081"
                client.handleAccountResponse(response , error , client.account, false)

            }
        }

        body?.let {
            val res = DataResult(it, true)
            emitter.onSuccess(res)
        } ?: run {
            // Called without a Throwable, unlike the failure handler, which passes the caught one.
            client.forwardUserProfileFallback(emitter, error)
        }
    }
}
