/*
 * Connects a UAF client request to an ASM and an authenticator. processRequest stores the calling
 * Activity and the client callback, then hands the message to the asm. The asm calls back through
 * the ASMCommunicationModule methods to run authenticator commands. Sign, registration and
 * deregistration results return to asm.handleOpResponse, and register/verify results go to
 * asm.processRegisterVerifyResult. Every error is sent to the stored client callback.
 * processRequest must run before any command, result or context call, because those read the
 * lateinit fields.
 */
package com.bravora.accepttobaseauthenticator.asm

import android.app.Activity
import android.os.AsyncTask

import androidx.annotation.Keep

import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator
import com.bravora.accepttobaseauthenticator.interfaces.ASMCommunicationModule
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback

@Keep
abstract class BaseAsmAdapter : ASMCommunicationModule {
    /**
     * Both fields are set only by processRequest, so reading them earlier throws
     * UninitializedPropertyAccessException. A later request overwrites them, so replies from an
     * earlier request still in progress reach the newer callback.
     */
    private lateinit var callingActivity: Activity
    private lateinit var clientCallback: UAFCallback<String>

    abstract val asm: BaseAsm
    abstract val authenticator: BaseAuthenticator

    fun processRequest(context: Activity, message: String, callback: UAFCallback<String>) {
        // The fields are stored before the asm sees the message, because the asm may call straight
        // back into this adapter, and those calls read them.
        initializeGlobals(context, callback)
        asm.handleAsmRequest(context, this, message)
    }

    private fun initializeGlobals(activity: Activity, uafCallback: UAFCallback<String>) {
        callingActivity = activity
        clientCallback = uafCallback
    }

    /**
     * The facet ID is passed as both arguments of doesUserExist.
     */
    fun isEnrolled(context: Activity, facetID: String): Boolean = asm.getDatabaseHelper(context).doesUserExist(facetID, facetID)

    fun isAvailableOnDevice(context: Activity): Boolean = authenticator.isAvailable(context)

    override fun invokeAuthenticatorSignCommand(cmdRequest: String) {
        authenticator.runSign(callingActivity, cmdRequest, buildUAFOperationCallback())
    }

    /**
     * Register and verify use the Activity passed in, not the stored one, but their results and
     * errors still depend on the stored asm flow and client callback.
     */
    override fun registerWithAuthenticator(context: Activity) {
        authenticator.runRegister(context, buildAuthenticationCallback())
    }

    override fun verifyWithAuthenticator(context: Activity) {
        authenticator.runVerify(context, buildAuthenticationCallback())
    }

    override fun invokeAuthenticatorRegistrationCommand(cmdRequest: String) {
        authenticator.runRegistration(callingActivity, cmdRequest, buildUAFOperationCallback())
    }

    override fun invokeAuthenticatorDeregCommand(cmdRequest: String) {
        authenticator.runDeregister(callingActivity, cmdRequest, buildUAFOperationCallback())
    }

    override fun getInfoFromAuthenticator() {
        // getInfo returns its result directly, so the info goes back to the asm without a
        // callback.
        val infoString = authenticator.getInfo()
        asm.handleOpResponse(infoString)
    }

    override fun sendErrorToClient(error: String) {
        informClientOfFailure(ErrorResponse(ErrorCode.UNKNOWN, error))
    }

    override fun sendResultToClient(result: String) {
        clientCallback.onResponse(result)
    }

    override val context: Activity get() = callingActivity

    private fun buildUAFOperationCallback(): UAFCallback<String> = object : UAFCallback<String> {
        override fun onResponse(response: String) {
            asm.handleOpResponse(response)
        }

        override fun onError(errorResponse: ErrorResponse) {
            informClientOfFailure(errorResponse)
        }
    }

    private fun buildAuthenticationCallback(): UAFCallback<Int> = object : UAFCallback<Int> {
        @Keep
        override fun onResponse(success: Int) {
            // AsyncTask.execute moves processRegisterVerifyResult off the thread that delivered
            // the authenticator's result.
            AsyncTask.execute(object : Runnable {
                override fun run() {
                    asm.processRegisterVerifyResult(success)
                }
            })

        }

        @Keep
        override fun onError(errorResponse: ErrorResponse) {
            informClientOfFailure(errorResponse)
        }
    }

    private fun informClientOfFailure(errorResponse: ErrorResponse) {
        clientCallback.onError(errorResponse)
    }
}
