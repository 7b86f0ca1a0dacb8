/*
 * Turns a Retrofit device-list response into a ListResult on a Single emitter. An HTTP failure
 * fills the shared ItsMeError from the error body and reports it to the client. A successful body
 * goes through Gson and back. If it is a BaseJwtResponse with content, it is replaced by the
 * payload of a signed JWT that is checked against the server public key. Every path ends in
 * exactly one onSuccess or onError.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.DeviceResponse
import com.bravora.android.sdk.api.models.response.DevicesResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson

import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter

import app.logging.ErrorHandler

import keystore.KeyStoreManager

import retrofit2.Response

internal class DevicesResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val remoteDevices: SingleEmitter<app.account.ListResult<DeviceResponse>>
) : (Response<DevicesResponse>) -> Unit {
    override fun invoke(p1: Response<DevicesResponse>) {
        var result : DevicesResponse? = null
        if (!p1.isSuccessful) {
            // The elvis fallback covers both a missing error body and one that getContentObject
            // cannot turn into a BaseResponse, so the error fields are still set.
            val response = p1.errorBody()?.getContentObject(client.context)
                ?: BaseResponse(
                    false,
                    message = "Can't parse error response"
                )
            error.setMessage(response.message ?: "")
            error.setErrorCode(response.responseCode)
            error.setSubCodeOrAppend("-0080")
            // The error is filled in before this call, so the client gets message, code and sub
            // code together; result stays null, so the emitter fails below.
            client.handleAccountResponse(p1, error, client.account, false)
        } else {
            try {
                // A null body serializes to the JSON text null, which Gson reads back as null, so
                // an empty success body ends on the -0081 path.
                val json = Gson().toJsonTree(p1.body()).toString()
                error.setMessage(json)
                ErrorHandler.logError(error)
                result = Gson().fromJson(
                    json, DevicesResponse::class.java
                )
                // Signed responses carry their payload as a JWT verified with the server key
                if (result is BaseJwtResponse) {
                    if ((result as BaseJwtResponse).content != null) {
                        val serverPublicKey =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // parseSignedClaims throws when the signature does not match the server
                        // key. For example, a tampered token gets -0124 in the catch, then -0081.
                        val response = Jwts.parser()
                            .verifyWith(serverPublicKey)
                            .build()
                            .parseSignedClaims((result as BaseJwtResponse).content!!)

                        // The verified claims map is turned into JSON and read as a
                        // DevicesResponse, replacing the outer object.
                        val jsonResult = Gson().toJsonTree(response.payload).toString()
                        error.setMessage(json)
                        ErrorHandler.logError(error)
                        result = Gson().fromJson(
                            jsonResult, DevicesResponse::class.java
                        )
                    }
                }
            } catch (ex: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${DevicesResponse::class.java.simpleName}]$ex")
                ErrorHandler.emitError(error)
                result = null
            }
            if (result == null) {
                error.setSubCodeOrAppend("-0081")
                client.handleAccountResponse(p1, error, client.account, false)
            }
        }
        if (result != null) {
            remoteDevices.onSuccess(app.account.ListResult(result.devices, true))
        } else {
            // This Throwable has no message; the failure details go only through the error object
            // handed to handleAccountResponse.
            remoteDevices.onError(Throwable())
        }
    }
}
