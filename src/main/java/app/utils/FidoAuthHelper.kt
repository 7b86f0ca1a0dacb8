/*
 * Starts FIDO2 authentication for the current account and reports the result as a success flag
 * plus an error text. The user id passed to the authenticator is built from the account's
 * pairingUId.
 */
package app.utils

import android.app.Activity
import android.util.Base64
import app.account.pairing.AccountHolder
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import app.logging.Logger

object FidoAuthHelper {

    fun authenticateFido(activity: Activity, callback: (Boolean, String) -> Unit) {
        AccepttoFIDO.authenticateForFido2(activity, buildFidoUserId(), object : UAFCallback<Boolean?> {
            override fun onResponse(response: Boolean?) {
                Logger.debug("Authentication response [$response]")
                // Only an explicit true counts as success; a false or null response gives false
                // with an empty message.
                callback(response == true, "")
            }

            override fun onError(errorResponse: ErrorResponse) {
                Logger.error("Error on Authenticate [${errorResponse.errorDescription}]")
                callback(false, errorResponse.errorDescription)
            }
        })
    }

    /**
     * Produces the prefix followed by NO_WRAP Base64 of pairingUId, e.g. "abc" gives
     * "acceptto-itsme-YWJj". With no current account, the template renders the text null, and that
     * text is what gets encoded.
     */
    fun buildFidoUserId(): String {
        return "acceptto-itsme-${
            Base64.encodeToString(
                "${AccountHolder.currentAccount()?.pairingUId}".toByteArray(),
                Base64.NO_WRAP
            )
        }"

    }
}
