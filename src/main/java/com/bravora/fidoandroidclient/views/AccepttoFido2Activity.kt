/*
 * Runs a single FIDO2 registration or authentication for one username, then reports the outcome to
 * the callback held in FidoCallbacks and closes. onCreate reads the operation and username from
 * the intent and starts one of two chains. Each chain fetches options from the server and turns
 * them into Google Play Services FIDO2 options. It then launches the platform prompt with
 * startIntentSenderForResult and, in onActivityResult, posts the signed result back to the server.
 * The Set-Cookie value and relying-party fields from the options reply are kept in fields for the
 * later result request. Outcomes go through failWithError or finishWithSuccess, which notify the
 * callback and finish the activity.
 */
package com.bravora.fidoandroidclient.views

import secureauth.android.token.R
import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fido2demo.model.authenticationModel.AuthenticationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.AuthenticatorSelection
import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResponsePOJO
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResponsePOJO
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultResponse
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import com.google.android.gms.fido.Fido
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import app.fido.FidoNetworkClient
import app.fido3.FidoCallbacks
import common.decodeBase64
import common.encodeBase64
import app.resources2.SettingsStore
import app.resources2.ViewIds
import credential.CredentialRepository
import fido.protocol.FidoCommand
import app.logging.Logger
import json.JsonSerializer

class AccepttoFido2Activity : AppCompatActivity() {

    /**
     * Set once in onCreate from ARG_OPERATION; it decides which of the two flows starts.
     */
    private lateinit var fidoOperation: FidoCommand
    private lateinit var username: String
    /**
     * Holds the Set-Cookie header from the options reply, so the result request for the same flow
     * can send it back to the server.
     */
    private lateinit var tempFidoCookie: String
    /**
     * Relying-party id and name from the registration options reply, read again when the
     * FidoCredential is built after the prompt returns.
     */
    private lateinit var tempRpId: String
    private lateinit var tempRpName: String
    /**
     * Taken from FidoCallbacks when the activity is created. Every reported outcome, whether
     * success or error, goes to this callback.
     */
    private lateinit var appCallback: UAFCallback<Boolean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acceptto_fido2)

        // check the required arguments within the intent
        intent.extras?.apply {
            // Both extras are required, so a launch without either one stops creation with a
            // RuntimeException.
            if (!containsKey("ARG_OPERATION") || !containsKey("ARG_USERNAME")) {
                throw RuntimeException()
            }
            // A code that FidoCommand cannot map fails here through the !! operator.
            fidoOperation = FidoCommand.fromCode(getInt("ARG_OPERATION"))!!
            username = getString("ARG_USERNAME")!!
        }
        // A caller must register FidoCallbacks.fido2Callback before starting this activity,
        // otherwise the !! operator throws.
        appCallback = FidoCallbacks.fido2Callback!!

        // Only REGISTER and AUTHENTICATE start a flow. Any other command is only logged and no
        // callback is made.
        when (fidoOperation) {
            FidoCommand.REGISTER -> requestRegistrationOptions()

            FidoCommand.AUTHENTICATE -> requestAuthenticationOptions()

            else -> {
                Logger.error("Option not valid in FIDO2")
            }
        }
        // Tint the logo when the app is in night mode
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The night bits come from masking uiMode with UI_MODE_NIGHT_MASK, so only
        // UI_MODE_NIGHT_YES tints the logo.
        when (nightMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                val tintColor = ContextCompat.getColor(this, R.color.textColor)
                findViewById<AppCompatImageView>(ViewIds.iv_acceptto).apply {
                    // BlendModeColorFilter and BlendMode exist only from API 29 (Q), so older
                    // devices use the PorterDuff overload with the same SRC_ATOP effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) this.colorFilter =
                        BlendModeColorFilter(tintColor, BlendMode.SRC_ATOP)
                    else
                        this.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
    }

    private fun requestRegistrationOptions() {
        Logger.debug("===== START REGISTRATION OPTIONS =====")
        // Asks for "direct" attestation with a default AuthenticatorSelection, and passes the
        // username as both of the last two arguments.
        val request = RegistrationOptionsRequest(
            "direct",
            AuthenticatorSelection(),
            username,
            username
        )
        Logger.debug("RegisterOptionsRequest data sent to server")
        Logger.debug(JsonSerializer.toJson(request))
        FidoNetworkClient.fetchRegistrationOptions(request,
            object : UAFCallback<RegistrationOptionsResponse> {
                override fun onResponse(response: RegistrationOptionsResponse) {
                    // The status check ignores case, so "OK", "Ok" and "ok" all continue the flow.
                    if (response.status.lowercase() == "ok") {
                        Logger.debug("REGISTRATION OPTIONS WITH SUCCESS")
                        tempFidoCookie = ""
                        response.httpHeaders?.run {
                            // A missing header map or Set-Cookie header leaves an empty string,
                            // as in authentication.
                            tempFidoCookie = get("Set-Cookie") ?: ""
                        }
                        // Saved here because handleRegistrationResult runs later from
                        // onActivityResult, once this reply object is gone.
                        tempRpId = response.rp.id
                        tempRpName = response.rp.name
                        launchRegistration(buildCreationOptions(response))
                    } else {
                        // Status and message are joined with a space. For example, status "FAILED"
                        // with message "bad" reports "FAILED bad".
                        failWithError(
                            ErrorResponse(
                                ErrorCode.PROTOCOL_ERROR,
                                response.status + " " + response.errorMessage
                            )
                        )
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    failWithError(errorResponse)
                    Logger.debug("REGISTRATION OPTIONS FAILED")
                    Logger.debug(JsonSerializer.toJson(request) + " ")
                }
            })
    }

    /**
     * Maps the server reply onto GMS creation options. The user id and challenge are
     * Base64-decoded into raw bytes, icons are left null or empty, and pubKeyCredParams go through
     * PublicKeyParamsMapper. DIRECT attestation matches the "direct" value sent in the options
     * request.
     */
    private fun buildCreationOptions(response: RegistrationOptionsResponse): PublicKeyCredentialCreationOptions {
        return PublicKeyCredentialCreationOptions.Builder()
            .setAttestationConveyancePreference(AttestationConveyancePreference.DIRECT)
            .setRp(
                PublicKeyCredentialRpEntity(
                    response.rp.id,
                    response.rp.name,
                    null
                )
            )
            .setUser(
                PublicKeyCredentialUserEntity(
                    response.user.id.decodeBase64(),
                    response.user.name,
                    "",
                    response.user.displayName
                )
            )
            .setChallenge(response.challenge.decodeBase64())
            .setParameters(PublicKeyParamsMapper(response.pubKeyCredParams))
            .build()
    }


    /**
     * Gets a pending intent from the Fido2 API client and, on success, starts the system prompt
     * under REGISTER_REQUEST_CODE. That code is what routes the answer to the registration branch
     * of onActivityResult.
     */
    private fun launchRegistration(options: PublicKeyCredentialCreationOptions) {
        Logger.debug("===== START REGISTER WITH Android FIDO2 API  =====")
        val task = Fido.getFido2ApiClient(this).getRegisterPendingIntent(options)
        task.addOnSuccessListener { fidoPendingIntent ->
            fidoPendingIntent.run {
                startIntentSenderForResult(intentSender, REGISTER_REQUEST_CODE, null, 0, 0, 0)
            }
        }
        // If getting the intent fails, the error is reported through failWithError.
        task.addOnFailureListener(RegistrationFailureListener)
        task.addOnFailureListener { e -> failWithError(ErrorResponse(ErrorCode.UNKNOWN, e.message.orEmpty())) }
    }

    /**
     * Called with the FIDO2_RESPONSE_EXTRA bytes from the registration prompt. The credential is
     * built before the network call, and the Base64 key handle is encrypted by SettingsStore under
     * the "ALIAS_FIDO_AES_KEY" alias. The saved cookie is then sent with the attestation to the
     * server.
     */
    private fun handleRegistrationResult(byteArray: ByteArray) {
        Logger.debug("\t===== START REGISTER RESULT =====")
        val response = AuthenticatorAttestationResponse.deserializeFromBytes(byteArray)
        val fidoCredential = FidoCredential(
            tempRpId,
            tempRpName,
            SettingsStore.encrypt("ALIAS_FIDO_AES_KEY", response.keyHandle.encodeBase64()),
            username
        )
        // The credential is saved only after the server confirms registration.
        FidoNetworkClient.submitRegistrationResult(
            tempFidoCookie,
            buildRegistrationResult(response),
            object : UAFCallback<RegistrationResultResponse> {
                override fun onResponse(response: RegistrationResultResponse) {
                    Logger.debug("===== REGISTER RESULT WITH SUCCESS =====")
                    // The status here is nullable. A null status fails the comparison and takes
                    // the error branch, where it is printed as "null".
                    if (response.status?.lowercase() == "ok") {
                        CredentialRepository.saveToken(fidoCredential)
                        finishWithSuccess()
                    } else {
                        failWithError(
                            ErrorResponse(
                                ErrorCode.PROTOCOL_ERROR,
                                (response.status + " " + response.errorMessage)
                            )
                        )
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    failWithError(errorResponse)
                    Logger.error("===== REGISTER RESULT FAILED =====")
                }
            })
    }

    /**
     * The first two arguments both carry the Base64 key handle. The nested object carries the
     * Base64 clientDataJSON and attestationObject exactly as the authenticator returned them.
     */
    private fun buildRegistrationResult(response: AuthenticatorAttestationResponse): RegistrationResultRequest {
        Logger.debug("AuthenticatorAttestationResponse => REGISTER data from Android Fido2 API")
        return RegistrationResultRequest(
            response.keyHandle.encodeBase64(),
            response.keyHandle.encodeBase64(),
            RegistrationResponsePOJO(
                response.clientDataJSON.encodeBase64(),
                response.attestationObject.encodeBase64()
            )
        ).also {
            Logger.debug("REGISTER RESULT data request to server")
            Logger.debug(
                "RegisterResponsePOJO => %s ",
                JsonSerializer.toJson(it)
            )
        }
    }

    private object RegistrationFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
        }
    }


    /**
     * Only the username goes into the options request. The server reply supplies rpId, challenge
     * and timeout for the sign request.
     */
    private fun requestAuthenticationOptions() {
        Logger.debug("===== START AUTHENTICATION OPTIONS =====")
        val request: AuthenticationOptionsRequest = AuthenticationOptionsRequest(username)
        Logger.debug("AuthenticationOptionsRequest data sent to server")
        Logger.debug("authenticationRequestOptions => %s", JsonSerializer.toJson(request))
        FidoNetworkClient.fetchAuthenticationOptions(request,
            object : UAFCallback<AuthenticationOptionsResponse> {
                override fun onResponse(response: AuthenticationOptionsResponse) {
                    if (response.status.lowercase() == "ok") {
                        // Keeps the Set-Cookie value, or an empty string when the header is
                        // absent, for submitAuthenticationResult.
                        response.httpHeaders?.run {
                            tempFidoCookie = get("Set-Cookie") ?: ""
                        }
                        // The lambda runs only after the local credential lookup yields exactly
                        // one credential, as decided in RequestOptionsListener.
                        startAuthentication(response) { options ->
                            launchAuthentication(options)
                            Logger.debug("===== AUTHENTICATION OPTIONS SUCCESS =====")
                        }
                    } else {
                        failWithError(
                            ErrorResponse(
                                ErrorCode.PROTOCOL_ERROR,
                                response.status + " " + response.errorMessage
                            )
                        )
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    failWithError(errorResponse)
                    Logger.error("===== AUTHENTICATION OPTIONS FAILED =====")
                }
            })
    }


    /**
     * Looks up the stored credentials for the server's rpId and this username on the IO scheduler.
     * The result is delivered on the main thread, because the callback goes on to launch the
     * platform prompt. A lookup error is reported as UNKNOWN, using the throwable's message or
     * else its toString.
     */
    private fun startAuthentication(
        response: AuthenticationOptionsResponse,
        function: (PublicKeyCredentialRequestOptions) -> Unit
    ) {
        CredentialRepository.findCredentials(response.rpId, username).subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe(RequestOptionsListener(function, response), io.reactivex.functions.Consumer<Throwable> { error ->
                failWithError(ErrorResponse(ErrorCode.UNKNOWN, error.message ?: error.toString()))
            })
    }

    /**
     * Works like launchRegistration but for the sign intent, using AUTHENTICATOR_REQUEST_CODE. A
     * null pending intent starts nothing.
     */
    private fun launchAuthentication(options: PublicKeyCredentialRequestOptions) {
        Logger.debug("===== START authentication WITH Android FIDO2 API  =====")
        val task = Fido.getFido2ApiClient(this).getSignPendingIntent(options)
        task.addOnSuccessListener(object : OnSuccessListener<PendingIntent?> {
            override fun onSuccess(pendingIntent: PendingIntent?) {
                if (pendingIntent != null) startIntentSenderForResult(
                    pendingIntent.intentSender,
                    AUTHENTICATOR_REQUEST_CODE,
                    null,
                    0, 0, 0
                )
            }
        })
        task.addOnFailureListener(AuthenticationFailureListener)
        task.addOnFailureListener { e -> failWithError(ErrorResponse(ErrorCode.UNKNOWN, e.message.orEmpty())) }
    }

    private object AuthenticationFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
        }
    }

    /**
     * Called with the FIDO2_RESPONSE_EXTRA bytes from the sign prompt. It posts the assertion
     * together with the cookie saved from the options reply. Only an "ok" status, in any case,
     * counts as success.
     */
    private fun handleAuthenticationResult(byteArray: ByteArray) {
        Logger.debug("===== START AUTHENTICATOR RESULT =====")
        val response: AuthenticatorAssertionResponse =
            AuthenticatorAssertionResponse.deserializeFromBytes(byteArray)
        FidoNetworkClient.submitAuthenticationResult(tempFidoCookie,
            buildAuthenticationResult(response),
            object : UAFCallback<AuthenticationResultResponse> {
                override fun onResponse(response: AuthenticationResultResponse) {
                    if (response.status?.lowercase() == "ok") {
                        finishWithSuccess()
                        Logger.debug("===== AUTHENTICATION RESULT WITH SUCCESS =====")
                    } else {
                        failWithError(
                            ErrorResponse(
                                ErrorCode.PROTOCOL_ERROR,
                                (response.status + " " + response.errorMessage)
                            )
                        )
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    failWithError(errorResponse)
                    Logger.debug("===== AUTHENTICATION RESULT FAILED =====")
                }
            })
    }

    /**
     * The first two arguments both carry the Base64 key handle. The nested object holds the Base64
     * clientDataJSON, authenticatorData and signature.
     */
    private fun buildAuthenticationResult(response: AuthenticatorAssertionResponse): AuthenticationResultRequest {
        Logger.debug("AuthenticatorAssertionResponse => authentication data from Android Fido2 API")
        return AuthenticationResultRequest(
            response.keyHandle.encodeBase64(),
            response.keyHandle.encodeBase64(),
            AuthenticationResponsePOJO(
                response.clientDataJSON.encodeBase64(),
                response.authenticatorData.encodeBase64(),
                response.signature.encodeBase64()
            )
        ).also {
            Logger.debug("AUTHENTICATOR RESULT data request to server")
            Logger.debug(
                "AuthenticationResultRequest => %s ",
                JsonSerializer.toJson(it)
            )
        }
    }


    /**
     * The request code picks the flow, and both branches check in the same order: the error extra,
     * then the result code, then the response bytes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REGISTER_REQUEST_CODE -> {
                Logger.debug("===== REGISTER RESULT OF FIDO2 API  =====")
                val fido2ErrorData: ByteArray? = data?.getByteArrayExtra("FIDO2_ERROR_EXTRA")
                // The error extra is checked before resultCode, so an authenticator error is
                // reported with its own message whatever the result code is.
                if (fido2ErrorData != null) {
                    val errorResponse = AuthenticatorErrorResponse.deserializeFromBytes(
                        fido2ErrorData
                    ).also {
                        it.errorMessage?.let { msg -> Logger.error("%s - %s", it.errorCode, msg) }
                    }
                    failWithError(
                        ErrorResponse(
                            ErrorCode.UNKNOWN,
                            errorResponse.errorMessage.orEmpty()
                        )
                    )
                    return
                }
                // A result other than RESULT_OK that carries no error extra is treated as the user
                // cancelling.
                if (resultCode != RESULT_OK) {
                    Logger.debug("operation was cancelled")
                    failWithError(ErrorResponse(ErrorCode.USER_CANCELLED, "Operation canceled"))
                    return
                }
                Logger.debug("Good response from Fido2 API")

                // The flow goes on to the server only when the response bytes are present in the
                // intent.
                data?.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")?.let { byteArray ->
                    handleRegistrationResult(byteArray)
                }
            }
            // Mirrors the registration branch, except that the response bytes go to
            // handleAuthenticationResult.
            AUTHENTICATOR_REQUEST_CODE -> {
                Logger.debug("===== AUTHENTICATION RESULT OF FIDO2 API  =====")
                val fido2ErrorData: ByteArray? = data?.getByteArrayExtra("FIDO2_ERROR_EXTRA")
                if (fido2ErrorData != null) {
                    val errorResponse = AuthenticatorErrorResponse.deserializeFromBytes(
                        fido2ErrorData
                    ).also {
                        it.errorMessage?.let { msg -> Logger.error("%s - %s", it.errorCode, msg) }
                    }
                    failWithError(
                        ErrorResponse(
                            ErrorCode.UNKNOWN,
                            errorResponse.errorMessage.orEmpty()
                        )
                    )
                    return
                }
                if (resultCode != RESULT_OK) {
                    Logger.debug("operation was cancelled")
                    failWithError(ErrorResponse(ErrorCode.USER_CANCELLED, "Operation canceled"))
                    return
                }
                data?.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")?.let { byteArray ->
                    handleAuthenticationResult(byteArray)
                }
            }
            else -> {
                // Request codes other than the two used here are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data)
                Logger.info("Operation is cancelled")
            }
        }
    }

    /**
     * Reports the error to the stored callback and then closes the activity. Callers return
     * straight after, so no later step runs.
     */
    private fun failWithError(response: ErrorResponse) {
        appCallback.onError(response)
        finish()
    }

    /**
     * Reports true to the stored callback and then closes the activity.
     */
    private fun finishWithSuccess() {
        appCallback.onResponse(true)
        finish()
    }

    companion object {
        /**
         * The two codes must differ, because onActivityResult tells the registration and sign
         * prompts apart only by this value.
         */
        const val AUTHENTICATOR_REQUEST_CODE = 2
        const val REGISTER_REQUEST_CODE = 1
    }
}
