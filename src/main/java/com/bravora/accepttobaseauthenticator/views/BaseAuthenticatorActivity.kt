package com.bravora.accepttobaseauthenticator.views

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import app.fido3.AuthenticatorRegistry
import com.bravora.accepttobaseauthenticator.interfaces.AuthenticatorListener
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.views.BaseActivity
import secureauth.android.token.R

/**
 * The verification screen of an authenticator module: it asks the user to register ("register"
 * extra true) or to verify, and finishes with the result code BaseAsm.processRegisterVerifyResult
 * reads (RESULT_FIRST_USER goes on, RESULT_CANCELED is a cancel, RESULT_OK a refusal).
 */
open class BaseAuthenticatorActivity : BaseActivity(), AuthenticatorListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.pin_fragment_container })
        // This is the same package-prefix lookup as the ASM activity: the module is the class name
        // before ".activities.".
        val module = javaClass.name.substringBefore(".activities.")
        AuthenticatorRegistry.registerAvailableAuthenticators()
        val authenticator = AuthenticatorRegistry.registeredAuthenticators()
            .firstOrNull { it.asmAdapter.javaClass.name.startsWith("$module.") }?.asmAdapter?.authenticator
        // No matching authenticator reads as a cancel to the caller.
        if (authenticator == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val callback = object : UAFCallback<Int> {
            // The authenticator's Int becomes the result code as it stands, e.g. RESULT_FIRST_USER
            // to go on.
            override fun onResponse(response: Int) {
                setResult(response)
                finish()
            }

            // An error finishes with RESULT_OK, which the caller reads as a refusal, not a
            // success.
            override fun onError(errorResponse: ErrorResponse) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // Without the "register" extra, or when it is false, the screen verifies.
        if (intent.getBooleanExtra("register", false)) {
            authenticator.runRegister(this, callback)
        } else {
            authenticator.runVerify(this, callback)
        }
    }

    override fun onAuthenticatorEvent() {}
}
