package app.account.pairing

import app.logging.Logger

interface CurrentPairingUidProvider {

    companion object {

        fun getPairingUid(): String {
            // Returns an empty string when no account is active. Comparisons against it then match
            // only an empty m().
            return ActiveAccountHolder.get()?.m() ?: run {
                Logger.error("Missing Pairing UID ")
                ""
            }
        }

    }

}
