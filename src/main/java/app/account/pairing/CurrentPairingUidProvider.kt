/*
 * Returns the active account's pairing UID, or logs an error and returns an empty string when no
 * account is active.
 */
package app.account.pairing

import app.account.SdkFacade
import app.logging.Logger

interface CurrentPairingUidProvider {

    companion object {

        fun getPairingUid(): String {
            return SdkFacade.getActiveAccount()?.pairingUId ?: run {
                Logger.error("Missing Pairing UID ")
                ""
            }
        }

    }

}
