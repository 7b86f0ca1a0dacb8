package app.fido3

import android.app.Activity
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import app.fido.callback.AuthCallback
import uaf.AsmInfoRequests

/**
 * [AuthenticatorDiscoverer] for the built-in authenticators.
 *
 * For each registered authenticator, sends the `AsmInfoRequests` payload straight
 * to its ASM adapter through `processRequest`, without launching an Activity,
 * and hands the response to the shared [discover] helper.
 */
class ActivityDiscoveryFlow(context: Activity) : AuthenticatorDiscoverer() {
    private val hostActivity = context

    override fun toDiscoveredAuthenticator(authenticatorInfo: AuthenticatorInfo): DiscoveredAuthenticator =
            DiscoveredAuthenticator(null, authenticatorInfo)

    override fun discoverNext() {
        val entry = AuthenticatorRegistry.registeredAuthenticators()[currentIndex]
        entry.asmAdapter.processRequest(hostActivity, AsmInfoRequests.getAsmInfoJson(), object : UAFCallback<String> {
            override fun onResponse(response: String) {
                discover(response)
            }

            override fun onError(errorResponse: ErrorResponse) {
                activity.onProtocolError(UAFIntentType.UAF_OPERATION.name, errorResponse.errorDescription, errorResponse.errorCode)
            }
        })
    }

    override fun start(activity: AuthCallback) {
        init(AuthenticatorRegistry.registeredAuthenticators().size)
        super.start(activity)
    }
}
