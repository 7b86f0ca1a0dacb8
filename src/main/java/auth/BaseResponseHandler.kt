/*
 * Turns a Retrofit response into one emission on an RxJava SingleEmitter, recording details on the
 * shared error object along the way. A non-2xx response is read for its error body and ends in
 * onError with an ApiException2. A 2xx body is re-serialized with Gson and parsed; when it carries
 * signed JWT content, the verified payload replaces it. A parsed object ends in onSuccess, while a
 * null result or any exception during parsing or verification ends in onError after
 * handleSignedAccountResponse.
 */
package auth

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson

import app.account.DataResult

import app.logging.ErrorHandler

import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter

import java.security.interfaces.RSAPublicKey

import keystore.KeyStoreManager

import retrofit2.Response

internal class BaseResponseHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<DataResult<BaseResponse>>,
    private val error: ItsMeError
) : (Response<BaseResponse>) -> Unit {
    /***
     * Handles request response
     */
    private fun handleResponse(response: Response<BaseResponse>) {
        //handle request not successful using the status code >= 300 thrown by back-end
        if(!response.isSuccessful) {
            //handle response error
            error.setSubCodeOrAppend("-0078")
            // When there is no error body, a fallback BaseResponse with success false and a
            // generic message supplies the message and code used below.
            val baseError = response.errorBody()?.let { errorBody ->
                errorBody.getContentObject(client.context)
            } ?: BaseResponse(false, "An error occurred" )
            // A null message becomes an empty string, both here and in the emitted exception.
            error.setMessage(baseError.message ?: "")
            error.setErrorCode(baseError.responseCode)
            client.handleAccountResponse<BaseResponse>(
                response,
                error,
                client.account,
                false,
                null
            )
            //emit error
            emitter.onError(
                AccepttoApiClient.ApiException2(
                    baseError.message ?: "",
                    response.code(),
                    baseError.responseCode
                )
            )
        } else {
            //handle response success
            //set response to be handled
            var dataResponse: BaseResponse? = null
            // Everything up to the catch shares one failure path: a Gson error, a missing key or a
            // failed signature check from the JWT parser all land in the catch.
            try {
                //convert to string.
                val body = Gson().toJsonTree(response.body()).run {
                    // A null body serializes to the JSON literal null, which Gson parses back to
                    // null, so it reaches the -0079 branch.
                    toString()
                }
                //logging error
                error.setMessage(body)
                ErrorHandler.logError(error)
                //parse the response
                dataResponse = Gson().fromJson(body, BaseResponse::class.java)
                if (dataResponse is BaseJwtResponse) {
                    val content = dataResponse.content
                    // Only non-null content is verified; otherwise the result of the first parse
                    // is kept.
                    if (content != null) {
                        //get the server's public key
                        val publicKey: RSAPublicKey? = KeyStoreManager.getServerPublicKey(client.context)
                        //parse the jwt
                        val jwt = Jwts.parser().verifyWith(publicKey).build().parseSignedClaims(content)
                        // Convert the response
                        val response =
                            Gson().run { toJsonTree(jwt!!.payload).toString() }
                        //logging error
                        error.setMessage(body)
                        ErrorHandler.logError(error)
                        // The verified payload replaces the outer object; the local response here
                        // shadows the parameter only inside this block, so the failure branch
                        // below still receives the Retrofit response.
                        dataResponse = Gson().fromJson(response, BaseResponse::class.java)
                    }
                }
            } catch (ex: Exception) {
                //set error
                error.setSubCodeOrAppend("-0124")
                error.setMessage("Error parsing response to [class=${BaseResponse::class.java.simpleName}]$ex")
                // A parse failure also falls through to the -0079 branch, so both
                // setSubCodeOrAppend calls run, -0124 first.
                ErrorHandler.emitError(error)
                dataResponse = null
            }
            dataResponse?.let {
                //emit response
                val dataResult: DataResult<BaseResponse> = DataResult(it)
                if (it is BaseResponse) {
                    // success is copied from the parsed body, so a 2xx response whose body says
                    // false still reaches onSuccess, with success false.
                    dataResult.success = (it as BaseResponse).success
                }
                emitter.onSuccess(dataResult)
            } ?: run {
                //handle response error
                error.setSubCodeOrAppend("-0079")
                client.handleSignedAccountResponse<BaseResponse>(response, error, client.account, false)
                emitter.onError(Throwable())
            }
        }
    }

    /***
     * Response handler
     */
    override fun invoke(response: Response<BaseResponse>) {
        handleResponse(response)
    }
}
