/*
 * Drives one FIDO UAF request through AsmProtocolHandler and reports the outcome to the supplied
 * UAFCallback. dispatchIntent starts the flow, and the protocol handler calls back into this
 * AuthCallback; handleProtocolMessage then starts activity-based authenticator discovery.
 * onAuthenticatorsFound routes the result by operation. Discover replies with a JSON list of
 * supported, available authenticators, deregister hands every found one back, and other operations
 * pick the one whose title equals authenticatorName. A selected authenticator's request goes to
 * the registered adapter with the same AAID, whose answer is fed back into AsmProtocolHandler.
 */
package app.fido4

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import com.bravora.accepttofidocore.exceptions.UAFClientException
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import com.google.gson.Gson
import app.fido.callback.AuthCallback
import app.fido3.ActivityDiscoveryFlow
import app.fido3.ApkKeyHasher
import app.fido3.AuthenticatorRegistry
import app.fido3.AvailabilityChecker
import fido.protocol.FidoCommand
import uaf.AsmProtocolHandler

class FidoAuthRequestHandler(
    private val activity: Activity,
    private val operation: FidoCommand,
    private val uafMessage: String,
    private val authenticatorName: String,
    private val callback: UAFCallback<String>
) : AuthCallback {
    /**
     * Keeps only titles that map to a known AccepttoFIDOAuthenticator value and that
     * AvailabilityChecker reports usable on this device. The order follows the discovered list,
     * and unknown titles are dropped silently.
     */
    private fun filterSupportedAuthenticators(authenticators: ArrayList<DiscoveredAuthenticator>) =
        ArrayList<AccepttoFIDOAuthenticator>().apply {
            authenticators.forEach {
                val title = it.authenticator.title
                val unwrappedAuthenticator = AccepttoFIDOAuthenticator.get(title)
                if (unwrappedAuthenticator != null && AvailabilityChecker.isAuthenticatorAvailable(
                        unwrappedAuthenticator,
                        activity
                    )
                ) {
                    add(unwrappedAuthenticator)
                }
            }
        }

    private fun findAuthenticatorByName(authenticators: ArrayList<DiscoveredAuthenticator>) =
        authenticators.firstOrNull {
            it.authenticator.title == authenticatorName
        }
            ?: throw UAFClientException(ErrorCode.NO_SUITABLE_AUTHENTICATOR, "Authenticator with specified name not found")

    private fun respondWithAuthenticatorList(authenticators: ArrayList<DiscoveredAuthenticator>) {
        val wrappedAuthenticators = filterSupportedAuthenticators(authenticators)
        // Serialises the enum values with Gson, so an empty filtered list still produces a
        // response, the JSON text [].
        val authenticatorListJson = Gson().toJson(wrappedAuthenticators)
        callback.onResponse(authenticatorListJson)
    }

    private fun processAuthenticators(authenticators: ArrayList<DiscoveredAuthenticator>) {
        // Narrows the discovered list to those the protocol handler allows before looking up the
        // requested name.
        val matchingAuthenticators = AsmProtocolHandler.getAllowedAuthenticators(authenticators)

        try {
            val authenticator = findAuthenticatorByName(matchingAuthenticators)
            // Only UAFClientException is caught, and it reaches the callback under PROTOCOL_ERROR
            // whatever code it carried; other exceptions propagate to the caller.
            return AsmProtocolHandler.onAuthenticatorDiscovered(authenticator)
        } catch (e: UAFClientException) {
            // Forward exception thrown during authentication
            onProtocolError(UAFIntentType.UAF_OPERATION.name, e.message ?: "Unknown exception was thrown", ErrorCode.PROTOCOL_ERROR)
        }
    }

    // Returns a hash of the app's signing certificate
    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getVersionName(): String {
        val packageName = activity.packageName
        // The full PackageInfo with its signatures goes to ApkKeyHasher; the string returned under
        // this method name is that hash, not a version string.
        val signature = activity.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        return ApkKeyHasher.computeSigningHash(signature)
    }


    fun dispatchIntent() {
        // Only DISCOVER maps to the discover intent; every other command, including deregister, is
        // sent as a UAF operation.
        val uafIntentType = if (operation == FidoCommand.DISCOVER) UAFIntentType.DISCOVER.name else UAFIntentType.UAF_OPERATION.name
        AsmProtocolHandler.processRequest(this, uafIntentType, uafMessage)
    }


    override fun handleProtocolMessage(intentType: String, message: BaseProtocolMessage?, acceptedAAIDList: ArrayList<String>) {
        // The intent type, message and AAID list are ignored here; any protocol message simply
        // starts a fresh discovery with this object as its callback.
        ActivityDiscoveryFlow(activity).start(this)
    }


    override fun onAuthenticatorsFound(authenticators: ArrayList<DiscoveredAuthenticator>) {
        // DEREGISTER passes the full list on without filtering or name lookup, while DISCOVER
        // answers the caller directly and never contacts an authenticator.
        when (operation) {
            FidoCommand.DEREGISTER -> AsmProtocolHandler.onAuthenticatorsDiscovered(authenticators)
            FidoCommand.DISCOVER -> respondWithAuthenticatorList(authenticators)
            else -> processAuthenticators(authenticators)
        }
    }


    override fun onAuthenticatorSelected(authenticator: DiscoveredAuthenticator, asmRequestJson: String) {
        // Create a callback that forwards the authenticator's response to the protocol handler
        val authCallback = object : UAFCallback<String> {
            // Successful adapter output goes back to the protocol handler rather than to the
            // caller, while adapter errors skip the handler and reach the caller directly.
            override fun onResponse(result: String) {
                AsmProtocolHandler.onAuthenticatorResponse(result)
            }

            override fun onError(errorResponse: ErrorResponse) {
                callback.onError(errorResponse)
            }
        }

        // Matches the chosen authenticator to a registered one by AAID; if none matches or it has
        // no adapter, nothing is sent and the callback receives nothing.
        val selectedAuthenticator = AuthenticatorRegistry.registeredAuthenticators().firstOrNull { it.aaid == authenticator.authenticator.aaid }


        selectedAuthenticator?.asmAdapter?.processRequest(activity, asmRequestJson, authCallback)
    }


    override fun onProtocolError(intentType: String, errorMessage: String, errorCode: ErrorCode) {
        callback.onError(ErrorResponse(errorCode, errorMessage))
    }


    override fun showMessage(intentType: String, message: String) {
        // Messages from the protocol handler are passed to the caller as its successful result.
        callback.onResponse(message)
    }
}
