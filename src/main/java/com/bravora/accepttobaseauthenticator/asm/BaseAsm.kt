/*
 * Takes a JSON ASM request from a calling app, runs the matching operation and sends the result or
 * error back through the communication module. handleAsmRequest stores the module and parses the
 * request with Gson. It then asks AsmOpFactory for an operation and routes on the request type.
 * Register and authenticate first check the local database, then hand control to the module's
 * verify or register flow. Deregister and get-info start the operation at once, and
 * get-registrations is answered from the database alone. processRegisterVerifyResult and
 * handleOpResponse resume the stored operation, so they work only after handleAsmRequest has set
 * asmCommunicator, currentAsmOp and callerID.
 */
package com.bravora.accepttobaseauthenticator.asm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.bravora.accepttobaseauthenticator.crypto.RSAOperations
import com.bravora.accepttobaseauthenticator.interfaces.ASMCommunicationModule
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import com.bravora.accepttofidocore.messaging.asm.Request
import com.bravora.accepttofidocore.messaging.asm.obj.AppRegistration
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateIn
import com.bravora.accepttofidocore.messaging.asm.obj.GetRegistrationsOut
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterIn
import com.google.gson.Gson
import app.asm.error.ApiException2
import host.AsmHost
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import app.logging.Logger
import app.asm.op.AsmOpFactory
import app.asm.op.AsmOperation
import org.spongycastle.util.encoders.Base64
import auth2.RegistrationRecord
import app.status.AsmStatus
import app.asm.facet.RandomTokenGenerator

/**
 * Subclasses supply the preferences store, database helper, token preference key and key alias,
 * which decide where the token and registrations are kept.
 */
@Keep
abstract class BaseAsm: AsmHost {

    /**
     * Set at the start of every handleAsmRequest call; every AsmHost method below reads it, so
     * calling one before the first request throws UninitializedPropertyAccessException.
     */
    protected lateinit var asmCommunicator: ASMCommunicationModule
    private val gson = Gson()

    /**
     * Assigned by every run*Op except open-settings; start(callerID) and the get-registrations
     * query read it later.
     */
    private lateinit var callerID: String

    /**
     * Replaced on every request before dispatch; handleOpResponse and the start calls act on
     * whichever operation was created last.
     */
    private lateinit var currentAsmOp: AsmOperation

    //region ASMHost methods
    override fun storeRegistrationInDatabase(registration: RegistrationRecord) {
        getDatabaseHelper(asmCommunicator.context).insertNewRegistration(registration)
    }

    override fun retrieveRegistrationFromDatabase(appID: String): RegistrationRecord? {
        return getDatabaseHelper(asmCommunicator.context).getReigstrationByAppID(appID)
    }

    override fun deleteRegistrationsFromDatabase() {
        getDatabaseHelper(asmCommunicator.context).deleteAllRegistrations()
    }

    override fun getAuthenticatorInfo() {
        asmCommunicator.getInfoFromAuthenticator()
    }

    override fun sendRegisterRequestToAuthenticator(cmdRequest: String) {
        asmCommunicator.invokeAuthenticatorRegistrationCommand(cmdRequest)
    }

    override fun sendDeregisterRequestToAuthenticator(cmdRequest: String) {
        asmCommunicator.invokeAuthenticatorDeregCommand(cmdRequest)
    }

    override fun sendSignRequestToAuthenticator(cmdRequest: String) {
        asmCommunicator.invokeAuthenticatorSignCommand(cmdRequest)
    }

    override fun getAsmToken(): String {
        // An empty stored string means no token has been saved yet.
        val cachedToken = getPrefs().getString(getASMTokenPrefsKey())

        return if (cachedToken == "") {
            generateAsmToken(asmCommunicator.context)
        } else {
            decryptCachedASMToken(asmCommunicator.context, cachedToken)
        }
    }

    /**
     * Each call makes a new random token, generates an RSA key pair under the alias and overwrites
     * the stored ciphertext, so an earlier token can no longer be recovered. Only the plaintext is
     * returned.
     */
    private fun generateAsmToken(context: Activity): String {
        val token = RandomTokenGenerator.generateToken()

        RSAOperations.generateKeyPair(context, getASMTokenAlias())
        val encryptedToken = RSAOperations.getEncryptedBase64(token.toByteArray(), getASMTokenAlias())
        getPrefs().setString(getASMTokenPrefsKey(), encryptedToken)

        return token
    }

    private fun decryptCachedASMToken(context: Activity, cachedToken: String): String {
        // Decoding runs outside the try, so malformed Base64 throws to the caller instead of
        // regenerating.
        val bytes: ByteArray = Base64.decode(cachedToken)

        // Any decryption failure is handled by issuing and storing a fresh token rather than
        // reporting an error.
        return try {
            val token = RSAOperations.decryptBytes(bytes, getASMTokenAlias())
            String(token)
        } catch (e: Exception) {
            generateAsmToken(context)
        }
    }

    abstract fun getPrefs(): BasePreferences

    abstract fun getDatabaseHelper(context: Context): BaseDatabaseHelper

    abstract fun getASMTokenPrefsKey(): String

    abstract fun getASMTokenAlias(): String

    override fun finishWithError(errorMessage: String) {
        asmCommunicator.sendErrorToClient(errorMessage)
    }

    override fun finishWithResult(resultMessage: String) {
        asmCommunicator.sendResultToClient(resultMessage)
    }
    //endregion

    fun handleAsmRequest(context: Activity, asmCommunicator: ASMCommunicationModule, asmRequestString: String) {
        // Stored before processing so that fail() in the catch below can reach the client.
        this.asmCommunicator = asmCommunicator

        // Any exception thrown during dispatch, including ApiException2 and UAFException, is
        // logged and becomes a generic error status response.
        try {
            processAsmRequest(context, asmRequestString)
        } catch (e: Exception) {
            Logger.log("Exception in ASM activity: ${e.message}")
            fail(AsmStatus.UAF_ASM_STATUS_ERROR)
        }
    }

    private fun processAsmRequest(context: Activity, asmRequestString: String) {
        val asmRequest: ASMRequest<*> = gson.fromJson(asmRequestString, ASMRequest::class.java)

        val asmOpFactory = AsmOpFactory

        // An operation is created for every request type, including get-registrations and
        // open-settings, which never start it.
        currentAsmOp = asmOpFactory.createOperation(this, asmRequest)
        currentAsmOp.asmRequest = asmRequest

        runCurrentOp(context = context, asmRequest = asmRequest)
    }

    private fun runCurrentOp(context: Activity, asmRequest: ASMRequest<*>) {
        // Unmatched request types throw, and handleAsmRequest turns that into an error response.
        when (asmRequest.requestType) {
            Request.Register       -> runRegOp(context, asmRequest)
            Request.Authenticate   -> runAuthOp(context, asmRequest)
            Request.Deregister     -> runDeregOp(context)
            Request.GetInfo        -> runGetInfoOp(context)
            Request.GetRegistrations -> runGetRegistrationsOp(context)
            Request.OpenSettings   -> runOpenSettingsOp()
            else                   -> throw ApiException2(AsmStatus.UAF_ASM_STATUS_ERROR, "Unknown op passed to asm")
        }
    }

    private fun runRegOp(context: Activity, asmRequest: ASMRequest<*>) {
        // The index is validated before any package or database lookup.
        checkAuthenticatorIndex(asmRequest)
        callerID = getCallerId(context)

        val registerIn = parseRegisterIn(asmRequest)
        // Control moves to the module's UI flow here; processRegisterVerifyResult later decides
        // whether the operation starts.
        handleRegOp(context, registerIn.appID)
    }

    private fun parseRegisterIn(asmRequest: ASMRequest<*>): RegisterIn {
        // args comes back from Gson as an untyped structure because ASMRequest is parsed without a
        // type argument, so it is serialized again and parsed into the concrete input class.
        return gson.fromJson<RegisterIn>(gson.toJson(asmRequest.args), RegisterIn::class.java)
    }

    private fun checkAuthenticatorIndex(asmRequest: ASMRequest<*>) {
        // Only authenticator index 0 is accepted; null, 1 or any other value throws.
        when {
            asmRequest.authenticatorIndex == null -> throw ApiException2(AsmStatus.UAF_ASM_STATUS_ERROR, "Unknown authenticator index")
            asmRequest.authenticatorIndex != 0 -> throw ApiException2(AsmStatus.UAF_ASM_STATUS_ERROR, "Unknown authenticator index")
        }
    }

    private fun handleRegOp(context: Activity, appID: String) {
        // An existing record for this appID and caller goes to verify; otherwise a new
        // registration begins. The caller ID is computed again here rather than read from the
        // field.
        if (getDatabaseHelper(context).doesUserExist(appID, getCallerId(context))) {
            asmCommunicator.verifyWithAuthenticator(context)
        } else {
            asmCommunicator.registerWithAuthenticator(context)
        }
    }

    private fun runAuthOp(context: Activity, asmRequest: ASMRequest<*>) {
        checkAuthenticatorIndex(asmRequest)
        callerID = getCallerId(context)

        val authenticateIn = parseAuthenticateIn(asmRequest)
        handleSignOp(context, authenticateIn.appID)
    }

    private fun parseAuthenticateIn(asmRequest: ASMRequest<*>): AuthenticateIn {
        return gson.fromJson<AuthenticateIn>(gson.toJson(asmRequest.args), AuthenticateIn::class.java)
    }

    private fun handleSignOp(context: Activity, appID: String) {
        // Authentication needs an existing registration; without one, the UAFException becomes an
        // error response in handleAsmRequest.
        if (getDatabaseHelper(context).doesUserExist(appID, getCallerId(context))) {
            asmCommunicator.verifyWithAuthenticator(context)
        } else {
            throw UAFException("User not enrolled")
        }
    }

    private fun runDeregOp(context: Activity) {
        // Deregister and get-info skip the index check and the UI flow, and start the operation
        // immediately.
        callerID = getCallerId(context)
        sendRequestToAuthenticator()
    }

    private fun runGetInfoOp(context: Activity) {
        callerID = getCallerId(context)
        sendRequestToAuthenticator()
    }

    private fun runGetRegistrationsOp(context: Activity) {
        callerID = getCallerId(context)
        // Answered entirely from local storage; the authenticator is not contacted.
        executeGetRegistrations(context)
    }

    private fun runOpenSettingsOp() {
        // No settings exist, so this request always ends in an error response.
        Logger.log("No settings to open")
        fail(AsmStatus.UAF_ASM_STATUS_ERROR)
    }

    // Facet ID of the calling app: Base64 SHA-1 hash of its signing certificate
    @SuppressLint("PackageManagerGetSignatures")
    open fun getCallerId(context: Activity): String {
        return try {
            // callingPackage is set when the activity was started for a result; otherwise the
            // app's own package is hashed.
            val info = if (context.callingPackage != null) {
                context.packageManager.getPackageInfo(context.callingPackage, PackageManager.GET_SIGNATURES)
            } else {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            }
            // Only the first signing certificate is used.
            val signature = info.signatures[0].toByteArray()
            val `is` = ByteArrayInputStream(signature)
            val cf = CertificateFactory.getInstance("X509")
            val c: Certificate = cf.generateCertificate(`is`)
            val md = MessageDigest.getInstance("SHA1")
            // SHA-1 of the DER-encoded certificate gives 20 bytes, which encode to 27 unpadded
            // Base64 characters after the prefix.
            val publicKey = md.digest(c.encoded)


            "android:apk-key-hash:" +
                    android.util.Base64.encodeToString(
                        publicKey,
                        android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP
                    )
        } catch (e: Exception) {
            // All failures surface as ApiException2 with error status; only the message differs by
            // cause.
            if (e is CertificateException) {
                throw ApiException2(
                    AsmStatus.UAF_ASM_STATUS_ERROR,
                    "Required certificate type not supported on this device"
                )
            }

            if (e is NoSuchAlgorithmException) {
                throw ApiException2(
                    AsmStatus.UAF_ASM_STATUS_ERROR,
                    "Required hashing algorithm not supported on this device"
                )
            }

            throw ApiException2(
                AsmStatus.UAF_ASM_STATUS_ERROR,
                "Unknown error occurred retrieving callerID"
            )
        }

    }

    private fun createAndSendAuthenticatorRequest() {
        // Runs outside handleAsmRequest's try, so exceptions from start are caught here and
        // reported as an error response.
        try {
            currentAsmOp.start(callerID)
        } catch (e: Exception) {
            e.printStackTrace()
            fail(AsmStatus.UAF_ASM_STATUS_ERROR)
        }
    }
    private fun executeGetRegistrations(context: Activity) {
        // The response always carries status OK, even when no registrations match.
        val response = buildAsmResponseForGetRegistrations(context)
        val json = gson.toJson(response)
        finishWithResult(json)
    }

    private fun buildAsmResponseForGetRegistrations(context: Activity): ASMResponse<GetRegistrationsOut>  {
        val getRegsOut = buildGetRegistrationsOut(context)
        val response = ASMResponse<GetRegistrationsOut>()

        response.statusCode = AsmStatus.UAF_ASM_STATUS_OK.getCode()
        response.responseData = getRegsOut

        return response
    }

    private fun buildGetRegistrationsOut(context: Activity): GetRegistrationsOut {
        val dbHelper = getDatabaseHelper(context)
        // Only records stored under the caller's facet ID are listed.
        val registrationRecords = dbHelper.getRegistrationsByCallerID(callerID)
        val appRegistrations = getAppRegistrations(registrationRecords)
        val getRegsOut = GetRegistrationsOut()

        getRegsOut.appRegs = appRegistrations.toTypedArray()

        return getRegsOut
    }

    private fun getAppRegistrations(registrations: List<RegistrationRecord>): java.util.ArrayList<AppRegistration> {
        val appRegs = java.util.ArrayList<AppRegistration>()

        for (record in registrations) {
            val appRegistration = buildAppRegistration(record)
            appRegs.add(appRegistration)
        }

        return appRegs
    }

    private fun buildAppRegistration(record: RegistrationRecord): AppRegistration {
        val appReg = AppRegistration()

        appReg.appID = record.getAppID()
        // Each record yields its own entry with one key ID; two records sharing an appID appear as
        // two entries.
        appReg.keyIDs = arrayOf(record.getKeyID())

        return appReg
    }

    fun handleOpResponse(authenticatorPayload: String?) {
        // A null payload from the authenticator is reported as a generic error.
        if (authenticatorPayload == null) {
            fail(AsmStatus.UAF_ASM_STATUS_ERROR)
        } else {
            currentAsmOp.onResponse(authenticatorPayload)
        }
    }

    private fun fail(status: AsmStatus) {
        Logger.log("Authenticator failed with status code " + status.name)

        // A stored error message takes precedence and is cleared so that a later failure does not
        // send it again.
        val error = AuthenticatorErrorContainer.error
        AuthenticatorErrorContainer.error = null
        
        if (error != null) {
            finishWithError(error)
        } else {
            finishWithError(buildAsmFailResponse(status.getCode()))
        }
    }

    private fun buildAsmFailResponse(statusCode: Int): String {
        // Only statusCode is set; Gson leaves null fields out of the JSON by default.
        val asmResponse = ASMResponse<Any>()
        asmResponse.statusCode = statusCode

        return gson.toJson(asmResponse)
    }

    fun processRegisterVerifyResult(resultCode: Int) {
        when (resultCode) {
            // RESULT_OK (-1) maps to access denied and RESULT_CANCELED (0) to user cancelled; only
            // code 1 continues to the authenticator, and any other code is ignored with no reply.
            Activity.RESULT_OK -> fail(AsmStatus.UAF_ASM_STATUS_ACCESS_DENIED)
            Activity.RESULT_CANCELED -> fail(AsmStatus.UAF_ASM_STATUS_USER_CANCELLED)
            1 -> createAndSendAuthenticatorRequest()
            else -> return
        }
    }

    private fun sendRequestToAuthenticator() {
        // Same handling as createAndSendAuthenticatorRequest: failures to start become an error
        // response to the client.
        try {
            currentAsmOp.start(callerID)
        } catch (e: Exception) {
            e.printStackTrace()
            fail(AsmStatus.UAF_ASM_STATUS_ERROR)
        }
    }
}
