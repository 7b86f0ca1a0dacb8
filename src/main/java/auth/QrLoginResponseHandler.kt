/*
 * Maps a Retrofit QR-login response onto a Single of DataResult. It uses the ItsMeError carried by
 * the request container and updates it at each step. On an HTTP failure it reports the parsed
 * error body to the client and fails the emitter with an ApiException2. On success the body goes
 * through Gson and, when it is a signed BaseJwtResponse, is replaced by the verified JWT payload.
 * The body's success flag is copied onto the DataResult.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.SendQrCodeRequestContainer
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.QrLoginResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson

import app.account.DataResult

import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter

import app.logging.ErrorHandler

import keystore.KeyStoreManager

import retrofit2.Response

internal class QrLoginResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<app.account.DataResult<QrLoginResponse>>,
    private val container: SendQrCodeRequestContainer
) : (Response<QrLoginResponse>) -> Unit {
    override fun invoke(p1: Response<QrLoginResponse>) {
        var result : QrLoginResponse? = null
        val error = container.itsMeError
        if (!p1.isSuccessful) {
            // The sub code is appended before the body is parsed, so it is present even when the
            // fallback BaseResponse is used.
            error.setSubCodeOrAppend("-0078")

            val response = p1.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(false, message = "An error occurred")
            error.setMessage(response.message ?: "")
            error.setErrorCode(response.responseCode)
            // Unlike the generic handler, this call pairs HTTP 401 with the biometrics-required QR
            // login code as an expected error.
            client.handleAccountResponse(p1,
                error,
                client.account,
                false,
                expectedHttpErrors = Pair(
                    401,
                    ItsMeError.SignatureError.ERROR_QR_LOGIN_NEEDS_BIOMETRICS.errorCode
                )
            )
            // The subscriber gets the server message, the HTTP status and the body's responseCode;
            // a missing message becomes an empty string.
            emitter.onError(
                AccepttoApiClient.ApiException2(
                    response.message ?: "",
                    p1.code(),
                    response.responseCode
                )
            )
        } else {
            try {
                // Re-serializing the body means a null body becomes the text null, then a null
                // result, which leads to the -0079 branch.
                val json = Gson().toJsonTree(p1.body()).toString()
                error.setMessage(json)
                ErrorHandler.logError(error)
                result = Gson().fromJson(
                    json, QrLoginResponse::class.java
                )
                // Signed responses carry their payload as a JWT verified with the server key
                if (result is BaseJwtResponse) {
                    if ((result as BaseJwtResponse).content != null) {
                        val serverPublicKey =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // A signature that fails verification throws here; the catch sets -0124
                        // and nulls result, so -0079 is appended after it.
                        val response = Jwts.parser()
                            .verifyWith(serverPublicKey)
                            .build()
                            .parseSignedClaims((result as BaseJwtResponse).content!!)

                        val jsonResult = Gson().toJsonTree(response.payload).toString()
                        error.setMessage(json)
                        ErrorHandler.logError(error)
                        result = Gson().fromJson(
                            jsonResult, QrLoginResponse::class.java
                        )
                    }
                }
            } catch (ex: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${QrLoginResponse::class.java.simpleName}]$ex")
                ErrorHandler.emitError(error)
                result = null
            }
            if (result != null) {
                // The !! is safe because result was checked to be non-null just above.
                val dr = DataResult<QrLoginResponse>(result!!)
                if (result is BaseResponse) {
                    // Copying success lets a body parsed without error still report failure, for
                    // example success false with HTTP 200.
                    dr.success = (result as BaseResponse).success
                }
                emitter.onSuccess(dr)
            } else {
                error.setSubCodeOrAppend("-0079")
                // This path reports to the client and fails the emitter, so the subscriber sees
                // one error while the details stay in the error object.
                client.handleAccountResponse(p1, error, client.account, false)
                emitter.onError(Throwable())
            }
        }
    }
}
