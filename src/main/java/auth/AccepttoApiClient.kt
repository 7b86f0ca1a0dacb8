package auth


import background.IoScheduler
import mainthread.MainThreadSchedulers
import app.account.DataResult
import app.account.ListResult
import app.account.SdkManager
import app.account.SdkPreferences
import app.account.db.AccountRepository
import app.logging.ErrorHandler

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.InvitationCode
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.UserRegisterRequest
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.OutOfBandConfirmResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogByIdResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.getContentObject

import com.google.gson.Gson

import keystore.KeyStoreManager

import io.jsonwebtoken.Jwts
import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Locale

import kotlinx.coroutines.runBlocking

import retrofit2.Response

/**
 * Holds the Retrofit response and error handlers. Each handler turns one response into exactly one
 * onSuccess or onError on its SingleEmitter, and reads context, account and error reporting back
 * from this client.
 */
class AccepttoApiClient {
    /**
     * A 2xx with a readable body emits a DataResult. A 2xx that cannot be read emits a plain
     * Throwable after handleErrorResponse. A non-2xx emits ApiRequestException carrying the server
     * message, the HTTP code and the server's response code.
     */
    class RegisterResponseHandler(private val client: AccepttoApiClient, private val emitter: SingleEmitter<DataResult<BaseResponse>>, private val error: ItsMeError) : (Response<BaseResponse>) -> Unit {
        override fun invoke(p1: Response<BaseResponse>) =
            run {
                val response: Response<BaseResponse> = p1
                var obj: BaseResponse? = null

                if (response.isSuccessful) {
                    try {
                        // The body goes through a Gson tree so the same string can be logged and
                        // then re-read as BaseResponse. A null body serializes to "null", fromJson
                        // returns null, and the -0079 branch runs.
                        val str = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(str)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson<BaseResponse>(str, BaseResponse::class.java)
                        // JWT responses carry the actual payload in their signed claims
                        if (obj is BaseJwtResponse) {
                            run {
                                val bJ = obj
                                if (bJ.content != null) {
                                    // The signature is checked against the server public key from
                                    // KeyStoreManager. Any parse or verification failure throws
                                    // into the catch below, which sets -0124 and leaves obj null,
                                    // so the -0079 branch then runs on the same error object as
                                    // well.
                                    val jws: io.jsonwebtoken.Jwt<*, *> = Jwts.parser().verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build().parseSignedClaims(bJ.content)

                                    val str2 = Gson().toJsonTree(jws.payload).toString()
                                    error.setMessage(str)
                                    ErrorHandler.logError(error)
                                    // The verified claims replace the outer response, so every
                                    // field the caller sees comes from the signed payload.
                                    obj = Gson().fromJson<BaseResponse>(str2, BaseResponse::class.java)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj != null) {
                        run {
                            val bR = obj!!
                            val result = DataResult<BaseResponse>(bR)
                            if (bR is BaseResponse) {
                                result.success = bR.success
                            }
                            emitter.onSuccess(result)
                        }
                    }

                    // This is not an else because obj is not changed after the check above, so
                    // exactly one of the two branches runs.
                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleErrorResponse(response, error, client.getAccount(), true)
                        emitter.onError(Throwable())
                    }
                } else {
                    error.setSubCodeOrAppend("-0078")
                    // Used when there is no error body or it cannot be turned into a content
                    // object. A null message becomes an empty string below.
                    val errorResponse = response.errorBody()?.let { getContentObject(it, client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    // This handler passes true here and to handleErrorResponse.
                    // SignInResponseHandler is otherwise identical and passes false.
                    client.handleAccountResponse(response, error, client.getAccount(), true, null)
                    emitter.onError(ApiRequestException(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }
            }
    }

    /**
     * Unlike the handlers above, a failure while reading the body or verifying the JWT is caught
     * by the inner try. It records -0125 and only logs. The outer catch covers only serializing
     * and logging the raw body. On success the current account is attached to the result.
     */
    class UserRegisterResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<UserRegisterResponse>>,
        private val error: ItsMeError
    ) : (Response<UserRegisterResponse>) -> Unit {
        override fun invoke(p1: Response<UserRegisterResponse>) =
            run {
                val response: Response<UserRegisterResponse> = p1
                var obj: UserRegisterResponse? = null
                if (response.isSuccessful) {
                    try {
                        val jsonString = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(jsonString)
                        ErrorHandler.logError(error)
                        try {
                            obj = Gson().fromJson<UserRegisterResponse>(jsonString, UserRegisterResponse::class.java)

                            if (obj is BaseJwtResponse) {
                                val parser = Jwts.parser()
                                val jwsClaims = parser.verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build()
                                    .parseSignedClaims(obj.content)
                                val decodedString = Gson().toJsonTree(jwsClaims.payload).toString()
                                error.setMessage(decodedString)
                                ErrorHandler.logError(error)

                                obj = Gson().fromJson<UserRegisterResponse>(decodedString, UserRegisterResponse::class.java)

                            }
                        } catch (e: Exception) {
                            error.setSubCodeOrAppend("-0125")
                            error.setMessage("0125,Error parsing response to [class=" + UserRegisterResponse::class.java.simpleName + "]")
                            ErrorHandler.logError(error)
                            obj = null
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + UserRegisterResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj != null) {
                        val result = DataResult<UserRegisterResponse>(obj)
                        result.account = client.getAccount()
                        result.success = obj.success
                        emitter.onSuccess(result)

                    }

                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleErrorResponse(response, error, client.getAccount(), true)
                        emitter.onError(Throwable())
                    }
                } else {
                    error.setSubCodeOrAppend("-0078")
                    val errorResponse = response.errorBody()?.let { getContentObject(it, client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    client.handleAccountResponse(response, error, client.getAccount(), true, null)
                    emitter.onError(ApiRequestException(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }

            }
    }

    /**
     * Parses an AuditLogByIdResponse but emits only its auditLog as DataResult<AuditLogResponse>.
     * The lambda never emits; it reports errors with handleErrorResponse(false) and returns the
     * parsed object or null, and the decision to emit is made afterwards.
     */
    class AuditLogResponseHandler(
        private val client: AccepttoApiClient,
        private val error: ItsMeError,
        private val emitter: SingleEmitter<DataResult<AuditLogResponse>>
    ) :
        (Response<AuditLogByIdResponse>) -> Unit {
        override fun invoke(p1: Response<AuditLogByIdResponse>) {
            val handleAuditLogResponse = { response: Response<AuditLogByIdResponse> ->
                var obj: AuditLogByIdResponse? = null
                if (response.isSuccessful) {
                    try {
                        val jsonString = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(jsonString)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson(jsonString, AuditLogByIdResponse::class.java)
                        if (obj is BaseJwtResponse) {
                            if (obj.content != null) {
                                val serverPublicKey = KeyStoreManager.getServerPublicKey(client.context)
                                val jwtsParser = Jwts.parser()
                                val jwsClaims = jwtsParser.verifyWith(serverPublicKey).build()
                                    .parseSignedClaims(obj.content)
                                val decodedString = Gson().toJsonTree(jwsClaims.payload).toString()
                                error.setMessage(jsonString)
                                ErrorHandler.logError(error)
                                obj = Gson().fromJson(decodedString, AuditLogByIdResponse::class.java)
                            }
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + AuditLogByIdResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj == null) {
                        // The -0081 sub-code is added only after any -0124 from the catch above,
                        // so a JWT failure carries both.
                        error.setSubCodeOrAppend("-0081")
                        client.handleErrorResponse(response, error, client.getAccount(), false)
                    }
                } else {
                    val errorResponse = response.errorBody()?.let { getContentObject(it, client.context) } ?: BaseResponse(false, "Can't parse error response")
                    error.setMessage(errorResponse.message!!)
                    error.setErrorCode(errorResponse.responseCode)
                    error.setSubCodeOrAppend("-0080")
                    client.handleErrorResponse(response, error, client.getAccount(), false)
                }
                obj
            }
            val auditLogByIdResponse = handleAuditLogResponse(p1)
            // A response that parsed but has no auditLog also ends in onError with a plain
            // Throwable. No handleErrorResponse call is made for that case.
            if (auditLogByIdResponse?.auditLog != null) {
                // The success flag is set to true directly, not copied from the response.
                auditLogByIdResponse.auditLog?.let { DataResult(it, true) }?.let { emitter.onSuccess(
                    it
                ) }
            } else {
                emitter.onError(Throwable())
            }
        }
    }

    class SignInResponseHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val error: ItsMeError
    ) : (Response<BaseResponse>) -> Unit {
        override fun invoke(p1: Response<BaseResponse>) =
            run {
                val response: Response<BaseResponse> = p1
                var obj: BaseResponse? = null

                if (response.isSuccessful) {
                    try {
                        val str = Gson().toJsonTree(response.body()).toString()
                        error.setMessage(str)
                        ErrorHandler.logError(error)
                        obj = Gson().fromJson<BaseResponse>(str, BaseResponse::class.java)
                        if (obj is BaseJwtResponse) {
                            run {
                                val bJ = obj
                                if (bJ.content != null) {
                                    val jws: io.jsonwebtoken.Jwt<*, *> = Jwts.parser().verifyWith(KeyStoreManager.getServerPublicKey(client.context)).build().parseSignedClaims(bJ.content)

                                    val str2 = Gson().toJsonTree(jws.payload).toString()
                                    error.setMessage(str)
                                    ErrorHandler.logError(error)
                                    obj = Gson().fromJson<BaseResponse>(str2, BaseResponse::class.java)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        error.setSubCodeOrAppend("-0124")
                        error.setMessage("Error parsing response to [class=" + BaseResponse::class.java.simpleName + "]" + ex)
                        ErrorHandler.emitError(error)
                        obj = null
                    }
                    if (obj != null) {
                        run {
                            val bR = obj!!
                            val result = DataResult<BaseResponse>(bR)
                            if (bR is BaseResponse) {
                                result.success = bR.success
                            }
                            emitter.onSuccess(result)
                        }
                    }

                    if (obj == null) {
                        error.setSubCodeOrAppend("-0079")
                        client.handleErrorResponse(response, error, client.getAccount(), false)
                        emitter.onError(Throwable())
                    }
                } else {
                    error.setSubCodeOrAppend("-0078")
                    val errorResponse = response.errorBody()?.let { getContentObject(it, client.context) } ?: BaseResponse(false, "An error occurred")
                    error.setMessage(errorResponse.message ?: "")
                    error.setErrorCode(errorResponse.responseCode)
                    client.handleAccountResponse(response, error, client.getAccount(), false, null)
                    emitter.onError(ApiRequestException(errorResponse.message ?: "", response.code(), errorResponse.responseCode))
                }
            }
    }

    /**
     * The ItsMeError comes from the request itself, while the two handlers below take it as a
     * parameter. All three delegate to handleRequestError.
     */
    class JwtRequestErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<BaseResponse>>,
        private val request: AccepttoSecureJwtRequest
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, request.itsMeError)
            }
    }

    class OutOfBandConfirmErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<DataResult<OutOfBandConfirmResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, error)
            }
    }

    class ApplicationsErrorHandler(
        private val client: AccepttoApiClient,
        private val emitter: SingleEmitter<ListResult<ApplicationResponse>>,
        private val error: ItsMeError
    ) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = handleError(p1)
        fun handleError(p1: Throwable) =
            run {
                val ex: Throwable = p1
                client.handleRequestError(emitter, ex, error)
            }
    }

    /**
     * runBlocking holds the calling thread while stored accounts are read. The request is built
     * and the email saved when registerUser is called, not when the Single is subscribed. Only the
     * subscription to the call happens per subscriber.
     */
    fun registerUser(invitationCode: InvitationCode, firstName: String, lastName: String, phone: String,
                     isAutoSubmit: Boolean, address: String, city: String, state: String, country: String,
                     zipCode: String, phoneNumber: String, deviceName: String, sendInBandRegister: Boolean,
                     error: ItsMeError): Single<DataResult<UserRegisterResponse>> = runBlocking {
        // Lists the pairingUId of every stored account, or an empty list when none are stored.
        val deviceKeys = AccountRepository.getAllAccounts().map { it.pairingUId }
        val request = UserRegisterRequest(
            invitationCode.invitationCode,
            invitationCode.email.lowercase(Locale.getDefault()).trim(),
            firstName, lastName, phone,
            resolvePushTokenStatic(isAutoSubmit),
            "v10",
            address, city, state, country, zipCode, phoneNumber,
            "production",
            true,
            KeyStoreManager.hasStrongBox(context),
            deviceName,
            deviceKeys
        )
        // The email is stored before the request is sent, so it remains set even when registration
        // fails.
        SdkPreferences.put("PREF_EMAIL", invitationCode.email)
        SdkManager.setEmail(invitationCode.email)
        // sendInBandRegister picks register; otherwise silentRegister is used with the same
        // request.
        val call = if (sendInBandRegister) accepttoApi.register(request) else accepttoApi.silentRegister(request)

        // Transport failures and response handling share one ItsMeError, so sub-codes from both
        // paths accumulate on it.
        Single.create<DataResult<UserRegisterResponse>> { emitter ->
            call.observeOn(MainThreadSchedulers.mainThread()).subscribeOn(IoScheduler.io())
                .subscribe(
                    UserRegisterResponseHandler(this@AccepttoApiClient, emitter, error),
                    { throwable -> handleRequestError(emitter, throwable, error) }
                )
        }
    }

}
