/*
 * Unpairs accounts through the SDK's secure JWT call and then deletes the local TOTP entries tied
 * to that account. unpairByUid looks the account up on an IO coroutine and passes it to
 * unpairAccount. That call runs the SDK work on the IO scheduler and handles the result on the
 * main thread. Only after success does it clear the TOTPs and call onComplete.
 */
package app.account.pairing

import app.account.SdkFacade
import background.IoScheduler
import mainthread.MainThreadSchedulers
import app.totp2.TotpManager
import com.bravora.android.sdk.api.account.ItsMeAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger

interface AccountUnpairer {

    companion object {
        private fun fetchAndUnpair(
            onlyLocal: Boolean,
            account: ItsMeAccount?,
            callback: () -> Unit
        ) {
            SdkFacade.sendSecureJwt(onlyLocal = onlyLocal, account = account)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { _, error: Throwable? ->
                    if (error != null) {
                        // On error the callback is skipped, so onComplete never runs and the TOTPs
                        // stay stored.
                        Logger.error("Error unpairing on SDK! Concurrency issues, unpairing multiple times")
                    } else {
                        callback.invoke()
                    }
                }
        }

        /**
         * Unpairs an account
         *
         * @param account a ItsMeAccount instance of the account
         * @param onComplete callback to execute
         */
        fun unpairAccount(onlyLocal: Boolean, account: ItsMeAccount?, onComplete: () -> Unit) {
            fetchAndUnpair(onlyLocal, account) {
                // With a null account the SDK call still runs, but no TOTP is deleted before
                // onComplete.
                account?.let {
                    TotpManager.instance.deleteByPairingUid(it.pairingUId)
                    Logger.info("Totps related to ${it.email} / ${it.pairingUId} account removed")
                }
                onComplete.invoke()
            }
        }

        /**
         * Unpairs an account
         *
         * @param accountPairingUid identification of the account to remove
         * @param onComplete callback to execute
         */
        fun unpairByUid(onlyLocal: Boolean, accountPairingUid: String, onComplete: () -> Unit) {
            CoroutineScope(Dispatchers.IO).launch {
                val account = SdkFacade.getAccountByPairingUid(accountPairingUid)
                // This call returns once the SDK call is subscribed; the callback later arrives on
                // the main thread, not on this coroutine.
                if (account != null) {
                    unpairAccount(onlyLocal, account, onComplete)
                } else {
                    // A missing account was already unpaired, so onComplete is not invoked.
                    Logger.warn("Account $accountPairingUid was already unpaired on SDK")
                }
            }
        }

    }

}
