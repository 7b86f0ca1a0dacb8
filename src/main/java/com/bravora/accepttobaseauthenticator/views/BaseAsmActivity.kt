package com.bravora.accepttobaseauthenticator.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.fido3.AuthenticatorRegistry
import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.interfaces.AuthenticatorListener
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.views.BaseActivity

/**
 * The ASM as an activity for a FIDO client that reaches it by the
 * "org.fidoalliance.intent.FIDO_OPERATION" intent: the ASM request comes in the "message" extra and
 * the ASM response goes back in the result's "message". The adapter is the registered one of the
 * authenticator module this activity belongs to.
 */
open class BaseAsmActivity : BaseActivity(), AuthenticatorListener {

    /**
     * The adapter is matched by package. The module is this class's name up to ".activities.", and
     * an adapter qualifies when its class name starts with that module plus a dot. Without
     * ".activities." the whole class name becomes the prefix.
     */
    private fun findAdapter(): BaseAsmAdapter? {
        val module = javaClass.name.substringBefore(".activities.")
        // Registration runs first, so the list is filled before it is searched.
        AuthenticatorRegistry.registerAvailableAuthenticators()
        return AuthenticatorRegistry.registeredAuthenticators()
            .firstOrNull { it.asmAdapter.javaClass.name.startsWith("$module.") }?.asmAdapter
    }

    /**
     * The text always goes back in the "message" extra, on success and on failure alike.
     */
    private fun finishWith(resultCode: Int, message: String) {
        setResult(resultCode, Intent().putExtra("message", message))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = intent.getStringExtra("message")
        val adapter = findAdapter()
        // A missing request or a missing adapter ends with a cancel, and the adapter is never
        // called.
        if (request == null || adapter == null) {
            finishWith(Activity.RESULT_CANCELED, "No ASM request or no authenticator for it")
            return
        }
        // The activity finishes only from a callback, so processRequest has to end in one of the
        // two. An error returns its description as the message, with RESULT_CANCELED.
        adapter.processRequest(this, request, object : UAFCallback<String> {
            override fun onResponse(response: String) = finishWith(Activity.RESULT_OK, response)

            override fun onError(errorResponse: ErrorResponse) =
                finishWith(Activity.RESULT_CANCELED, errorResponse.errorDescription)
        })
    }

    /**
     * Events are ignored here, because the result arrives through the callback.
     */
    override fun onAuthenticatorEvent() {}
}
