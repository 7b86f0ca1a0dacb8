/*
 * Returns the primary account's email from the SDK, or logs an error and returns an empty string.
 */
package app.account.pairing

import app.account.SdkFacade
import app.logging.Logger

interface CurrentEmailProvider {

    companion object {

        fun getCurrentEmail(): String {
            return SdkFacade.primaryAccount?.email ?: run {
                Logger.error("Missing Email ")
                ""
            }
        }

    }

}
