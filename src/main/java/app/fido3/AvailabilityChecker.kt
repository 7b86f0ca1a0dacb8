package app.fido3

import android.app.Activity
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

/**
 * Answers "is this authenticator available on this device" by asking its
 * ASM adapter.
 */
object AvailabilityChecker {
    fun isAuthenticatorAvailable(authenticator: AccepttoFIDOAuthenticator, context: Activity): Boolean {
        return AuthenticatorRegistry.createEntry(authenticator).asmAdapter.isAvailableOnDevice(context)
    }
}
