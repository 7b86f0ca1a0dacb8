package auth

import app.account.DataResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.BiobehavioralLoaPageResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwt
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import retrofit2.Response

/**
 * Holds per-call adapters that turn a Retrofit Response or a Throwable into exactly one terminal
 * signal on an SingleEmitter emitter carrying DataResult, recording progress on the ItsMeError passed in.
 */
class AccepttoApiClient {

    /**
     * Handles the response for the biobehavioral LOA page; each path calls onSuccess or onError
     * once, and itsMeError is mutated along the way, so one instance serves one call.
     */
    private class BiobehavioralLoaResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>, private val itsMeError: ItsMeError) {
        fun onResponse(response: Response<BiobehavioralLoaPageResponse>) {
            // On an HTTP error status the error body is decoded for a message; if it can't be
            // read, a generic BaseResponse stands in so message and responseCode are still set
            // before handleAccountResponse and the ApiException2.
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.getContext())
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.getAccount(), false, null)

                // ApiException2 carries the HTTP status and the server responseCode so subscribers
                // can tell transport status apart from application codes.
                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                var success = false
                var dataResponse: Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    // The body is re-serialized through Gson and parsed again into the expected
                    // type, so a null body comes back as JSON null and leaves dataResponse null,
                    // which leads to the -0079 path.
                    dataResponse = Gson().fromJson(jsonBody,BiobehavioralLoaPageResponse::class.java)

                    // Only a body whose parsed type is a BaseJwtResponse with non-null content is
                    // unwrapped; otherwise the plain parsed body is emitted as is.
                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.getContext())
                            // The parser is bound to the server public key from KeyStoreManager,
                            // so parseSignedClaims throws on a bad signature or malformed token;
                            // that exception lands in the catch below and the call ends as a parse
                            // failure, never as success.
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            // The verified claims payload is turned back into JSON so the same
                            // Gson mapping used for the outer body can rebuild the response object
                            // from it.
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BiobehavioralLoaPageResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BiobehavioralLoaPageResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                // Success here means only that a body was parsed; the server's own success flag is
                // copied into DataResult below and is not checked before onSuccess.
                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BiobehavioralLoaPageResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.setSuccess((dataResponse as BaseResponse).success)
                    emitter.onSuccess(dataResult)
                    success = true
                }

                // Reached when the body was null or parsing failed; -0079 is appended after any
                // -0124 so both sub codes show the order of failures.
                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, itsMeError, client.getAccount(), false)
                    // A bare Throwable is emitted; the details for this case are carried by
                    // itsMeError and handleResponseError, not by the exception.
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Passes transport failures for the LOA call to the client's shared handleError with the same
     * ItsMeError the response handler used.
     */
    private class BiobehavioralLoaErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BiobehavioralLoaPageResponse>>, private val itsMeError: ItsMeError) {
        fun onError(throwable: Throwable) {
            client.handleError(emitter, throwable, itsMeError)
        }
    }

    /**
     * Same flow as the LOA handler but maps into BaseResponse and takes its ItsMeError from the
     * AccepttoSecureJwtRequest.
     */
    private class SecureJwtResponseHandler7(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.getContext())
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.getAccount(), false, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                var success = false

                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.getContext())
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    // Always true once the cast above has passed; it only copies the server
                    // success flag into the result.
                    if(dataResponse is BaseResponse)
                        dataResult.setSuccess((dataResponse as BaseResponse).success)
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, itsMeError, client.getAccount(), false)
                    emitter.onError(Throwable())
                }
            }

        }
    }

    /**
     * Reads itsMeError from the request when the error arrives, so it shares the same instance the
     * response handler filled in.
     */
    private class SecureJwtFailureHandler2(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(e: Throwable) {
            val secureJwtRequest = request
            client.handleError(emitter, e, secureJwtRequest.itsMeError)
        }
    }

    /**
     * Identical in behaviour to SecureJwtResponseHandler7; both pass false as the retry flag to
     * handleAccountResponse and handleResponseError.
     */
    private class SecureJwtSuccessHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.getContext())
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                client.handleAccountResponse(response, itsMeError, client.getAccount(), false, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {
                var success = false
                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.getContext())
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.setSuccess((dataResponse as BaseResponse).success)
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, itsMeError, client.getAccount(), false)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Retry variant: the only difference from the other secure JWT handlers is passing true as the
     * retry flag to handleAccountResponse and handleResponseError.
     */
    private class SecureJwtRetryResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>,private val request: AccepttoSecureJwtRequest) {
        fun onResponse(response: Response<BaseResponse>) {
            val itsMeError = request.itsMeError
            if(!response.isSuccessful) {
                itsMeError.setSubCodeOrAppend("-0078") // Response unsuccessful

                var contentObject = response.errorBody()?.getContentObject(client.getContext())
                if(contentObject == null)
                    contentObject = BaseResponse(false, "An error occurred")
                itsMeError.message = contentObject.message ?: ""
                itsMeError.errorCode = contentObject.responseCode
                // true marks this as the retried request, unlike the first-attempt handlers that
                // pass false.
                client.handleAccountResponse(response, itsMeError, client.getAccount(), true, null)

                emitter.onError(ApiException2(contentObject.message ?: "", response.code(), contentObject.responseCode))
            } else {

                var success = false

                var dataResponse : Any? = null
                try {
                    val jsonBody = Gson().toJsonTree(response.body()).toString()
                    itsMeError.message = jsonBody
                    ErrorHandler.logError(itsMeError)
                    dataResponse = Gson().fromJson(jsonBody,BaseResponse::class.java)

                    if(dataResponse is BaseJwtResponse) {
                        val jwtResponse = dataResponse
                        val jwtToken = jwtResponse.content
                        if(jwtToken!=null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(client.getContext())
                            val parser = Jwts.parser().verifyWith(publicKey).build()
                            val jwt: Jwt<*, *>? = parser.parseSignedClaims(jwtToken)
                            val payloadJson = Gson().toJsonTree(jwt!!.payload).toString()
                            itsMeError.message = jsonBody
                            ErrorHandler.logError(itsMeError)
                            dataResponse = Gson().fromJson(payloadJson, BaseResponse::class.java)
                        }
                    }
                } catch (e1: Exception) {
                    itsMeError.setSubCodeOrAppend("-0124")
                    itsMeError.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName+"]" + e1
                    ErrorHandler.emitError(itsMeError)
                    dataResponse = null
                }

                if (dataResponse!=null) {
                    @Suppress("UNCHECKED_CAST")
                    val dataResult = DataResult(dataResponse as BaseResponse)
                    if(dataResponse is BaseResponse)
                        dataResult.setSuccess((dataResponse as BaseResponse).success)
                    emitter.onSuccess(dataResult)
                    success = true
                }

                if(!success){
                    itsMeError.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, itsMeError, client.getAccount(), true)
                    emitter.onError(Throwable())
                }
            }
        }
    }

    /**
     * Uses handleErrorRequest with the retry flag set, unlike the other error adapters, which call
     * handleError.
     */
    private class SecureJwtRetryErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(e: Throwable) {
            client.handleErrorRequest(emitter, e, request.itsMeError, true)
        }
    }

    /**
     * Error adapter for callers that hold an ItsMeError directly rather than a secure JWT request.
     */
    private class ItsMeErrorHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val itsMeError: ItsMeError) {
        fun onError(throwable: Throwable) {
            client.handleError(emitter, throwable, itsMeError)
        }
    }

    private class SecureJwtErrorHandler4(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val request: AccepttoSecureJwtRequest) {
        fun onError(throwable: Throwable) {
            val itsMeError = request.itsMeError
            client.handleError(emitter, throwable, itsMeError)
        }
    }

}
