package auth

import app.account.DataResult
import app.account.ListResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.PairingUidResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogsResponse
import com.google.gson.Gson
import keystore.KeyStoreManager
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import retrofit2.Response

/**
 * Each nested class is a callback that settles one Rx emitter from a Retrofit response or failure.
 * Error sub-codes are appended to the request's ItsMeError, so one failure can carry several
 * codes, such as "-0124" followed by "-0079".
 */
class AccepttoApiClient {
    internal class SecureJwtResponseCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(response: Response<BaseResponse>) {
            handleResponse(response)
        }

        /**
         * The emitter is settled exactly once on every path: onError for HTTP failures and parse
         * failures, and onSuccess otherwise.
         */
        fun handleResponse(response: Response<BaseResponse>) {
            val error = request.getItsMeError()
            // A non-2xx status appends "-0078" and always ends in onError. The ApiException2
            // carries the HTTP status and the server's responseCode, so callers can tell them
            // apart.
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                // When the error body is absent or cannot be read, this fallback still gives a
                // message and a responseCode. A null message becomes "" in the error and the
                // exception.
                val apiResponse = response.errorBody()?.getContentObject(getContext(client))
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleResponseError(response, error, client.getTag(), false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: BaseResponse? = null
                try {
                    // The body is written back to JSON and re-read as BaseResponse, so later
                    // checks work on a freshly parsed object rather than on the one Retrofit
                    // produced.
                    val json = Gson().toJsonTree(response.body()).toString()

                    error.message = json
                    ErrorHandler.logError(error)

                    baseResponse = Gson().fromJson(json, BaseResponse::class.java)

                    // Signed responses carry their payload as a JWT verified with the server key
                    if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse as BaseJwtResponse
                        val jwt = baseJwtResponse.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(getContext(client))
                            // A bad signature, an expired token or a malformed JWT makes
                            // parseSignedClaims throw. The catch below then turns that into
                            // "-0124" and "-0079", so a payload is never used unless it verifies
                            // against the stored server key.
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)
                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)

                            // The verified claims replace the outer envelope entirely. From here
                            // on, only the fields inside the JWT payload are seen.
                            baseResponse = Gson().fromJson(claimsJson, BaseResponse::class.java)
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    // Any throw in the try block lands here, whether from Gson, the key lookup or
                    // JWT verification. Nulling the result sends the flow into the "-0079" branch,
                    // so a bad payload ends in onError, not onSuccess.
                    error.setSubCodeOrAppend("-0124")
                    error.message = "Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }
                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    // A 2xx response whose body says success=false still goes to onSuccess, with
                    // isSuccess set to false. Callers must check that flag and not rely on onError
                    // alone.
                    if (baseResponse is BaseResponse) {
                        val baseResponse = baseResponse
                        result.isSuccess = baseResponse.success
                    }
                    emitter.onSuccess(result)
                } else {
                    error.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, error, client.getTag(), false)
                    // This is a bare Throwable with no message. The detail lives only in the
                    // ItsMeError passed to handleResponseError.
                    emitter.onError(Throwable()) // Generic error
                }
            }
        }
    }

    /**
     * Unlike the other error callbacks, this one goes through handleErrorRequest with the flag set
     * to true, not through handleRequestError.
     */
    internal class ItsMeErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }
        fun handleError(e: Throwable) {
            client.handleErrorRequest(emitter, e, error, true)
        }
    }

    /**
     * This forwards transport-level failures, such as a network error with no HTTP response, to
     * the client's shared handler, together with the caller's ItsMeError.
     */
    internal class ResponseErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, error)
        }
    }

    /**
     * The ItsMeError is taken from the request at failure time, not when the callback is built.
     */
    private class SecureJwtErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, request.getItsMeError())
        }
    }

    private class AuditLogErrorCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<AuditLogResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            handleError(it)
        }

        fun handleError(e: Throwable) {
            client.handleRequestError(emitter, e, error)
        }
    }

    /**
     * This uses the same flow and the same sub-codes as SecureJwtResponseCallback. Changes to one
     * should be mirrored in the other so that callers see matching results.
     */
    private class SecureJwtResponseHandler3(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(response: Response<BaseResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: Response<BaseResponse>) {
            val error = request.getItsMeError()
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                val apiResponse = response.errorBody()?.getContentObject(getContext(client))
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleResponseError(response, error, client.getTag(), false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: BaseResponse? = null

                try {
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    baseResponse = Gson().fromJson(json, BaseResponse::class.java)
                    // Signed responses carry their payload as a JWT verified with the server key
                                        if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse as BaseJwtResponse
                        val jwt = baseJwtResponse.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(getContext(client))
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)

                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)
                            baseResponse =
                                Gson().fromJson(claimsJson, BaseResponse::class.java)
                        }
                    }
                } catch (e: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message =
                        "Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + e
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }

                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    if (baseResponse is BaseResponse) {
                        val base = baseResponse as BaseResponse?
                        result.isSuccess = base!!.success
                    }
                    emitter.onSuccess(result)
                } else {
                    error.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, error, client.getTag(), false)
                    emitter.onError(Throwable())
                }
            }

        }
    }

    /**
     * Audit log failures never reach onError. Both the HTTP failure and the parse failure fall
     * through to emitWithCacheOrDefault.
     */
    private class AuditLogsResponseCallback(private val client: AccepttoApiClient, private val error: ItsMeError, private val emitter: SingleEmitter<ListResult<AuditLogResponse>>) : (retrofit2.Response<AuditLogsResponse>) -> Unit {
        override fun invoke(response: retrofit2.Response<AuditLogsResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: retrofit2.Response<AuditLogsResponse>) {
            // A null here means "no fresh data". Both branches must return either the parsed
            // response or null for the fallback below to work.
            val tResponse = if (!response.isSuccessful) {
                val responseBody = response.errorBody()
                val apiResponse = responseBody?.getContentObject(getContext(client)) ?: BaseResponse(false, "Can't parse error response")
                error.message = apiResponse.message!!
                error.errorCode = apiResponse.responseCode
                // "-0080" marks an HTTP failure for audit logs. It is appended after the message
                // and code are set, unlike the "-0078" path.
                error.setSubCodeOrAppend("-0080")
                client.handleResponseError(response, error, client.getTag(), false)
                null
            } else {
                val parsed = try {
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    var res = Gson().fromJson(json, AuditLogsResponse::class.java)

                    // Signed responses carry their payload as a JWT verified with the server key
                    if(res is BaseJwtResponse){
                        val jwt = res.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(getContext(client))
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)
                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()

                            error.message = json
                            ErrorHandler.logError(error)

                            res = Gson().fromJson(claimsJson, AuditLogsResponse::class.java)
                        }
                    }
                    res
                } catch (ex: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message = "Error parsing response to [class=" + AuditLogsResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    null
                }
                // The parse can yield null without throwing, for example on an empty body. That
                // case gets "-0081" on top of any earlier code.
                parsed ?: run {
                    error.setSubCodeOrAppend("-0081")
                    client.handleResponseError(response, error, client.getTag(), false)
                    null
                }
            }

            // On success the list is emitted with its success flag fixed to true. Only a missing
            // response takes the cache path.
            tResponse?.let {
                emitter.onSuccess(ListResult(it.auditLogs, true))
            } ?: run {
                // The emitter is settled by the client here, using cached data or a default with
                // this error, rather than failing the stream.
                client.emitWithCacheOrDefault(emitter, error, null)
            }
        }
    }

    /**
     * This follows the same pattern as the secure JWT callbacks, but the typed result is
     * PairingUidResponse.
     */
    private class PairingUidResponseCallback(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<PairingUidResponse>>,
        private val error: ItsMeError
    ) : (Response<PairingUidResponse>) -> Unit {
        override fun invoke(response: Response<PairingUidResponse>) {
            handleResponse(response)
        }

        fun handleResponse(response: Response<PairingUidResponse>) {
            if (!response.isSuccessful) {
                error.setSubCodeOrAppend("-0078")
                val apiResponse = response.errorBody()?.getContentObject(getContext(client))
                    ?: BaseResponse(false, "An error occurred")
                error.message = apiResponse.message ?: ""
                error.errorCode = apiResponse.responseCode
                client.handleResponseError(response, error, client.getTag(), false, null)
                emitter.onError(
                    ApiException2(apiResponse.message ?: "", response.code(), apiResponse.responseCode)
                )
            } else {
                var baseResponse: PairingUidResponse? = null
                try {
                    val json = Gson().toJsonTree(response.body()).toString()
                    error.message = json
                    ErrorHandler.logError(error)
                    // The cast keeps the nullable PairingUidResponse type, because fromJson
                    // returns null for an empty body. That null then leads to the "-0079" branch.
                    baseResponse =
                        Gson().fromJson(json, PairingUidResponse::class.java) as PairingUidResponse?

                    // Signed responses carry their payload as a JWT verified with the server key
                    if (baseResponse is BaseJwtResponse) {
                        val baseJwtResponse = baseResponse
                        val jwt = baseJwtResponse.content
                        if (jwt != null) {
                            val publicKey = KeyStoreManager.getServerPublicKey(getContext(client))
                            val claims = Jwts.parser().verifyWith(publicKey)
                                .build().parseSignedClaims(jwt)

                            val gson = Gson()
                            val claimsJson = gson.toJsonTree(claims!!.payload).toString()
                            error.message = json
                            ErrorHandler.logError(error)
                            baseResponse = Gson().fromJson(
                                claimsJson,
                                PairingUidResponse::class.java
                            ) as PairingUidResponse?
                        }
                    }
                } catch (ex: Exception) {
                    error.setSubCodeOrAppend("-0124")
                    error.message =
                        "Error parsing response to [class=" + PairingUidResponse::class.java.simpleName + "]" + ex
                    ErrorHandler.emitError(error)
                    baseResponse = null
                }

                if (baseResponse != null) {
                    val result = DataResult(baseResponse)
                    // isSuccess mirrors the body's success field, so a 2xx that reports failure is
                    // still delivered through onSuccess.
                    if (baseResponse is BaseResponse) {
                        result.isSuccess = baseResponse.success
                    }
                    emitter.onSuccess(result)
                } else {
                    error.setSubCodeOrAppend("-0079")
                    client.handleResponseError(response, error, client.getTag(), false)
                    emitter.onError(Throwable())
                }
            }
        }
    }



}
