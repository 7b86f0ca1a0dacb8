/*
 * Unpairs accounts through the SDK's secure JWT call, optionally with a secure request, and
 * removes the stored notification-permission entry once no accounts remain on Android 13 or later.
 * unpairByUid resolves the account on an IO coroutine and forwards it to unpairAccount, which
 * wraps unpairWithRequest. The SDK call runs on the IO scheduler and its result is handled on the
 * main thread. Unlike AccountUnpairer, no TOTP entries are deleted here.
 */
package app.account.pairing

import android.Manifest
import android.os.Build
import app.account.SdkFacade
import background.IoScheduler
import mainthread.MainThreadSchedulers
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import prefs.PrefsStore

interface SecureAccountUnpairer {

    companion object {
        private fun unpairWithRequest(
            secureRequest: AccepttoSecureJwtRequest?,
            onlyLocal: Boolean,
            account: ItsMeAccount?,
            callback: () -> Unit
        ) {
            SdkFacade.sendSecureJwt(secureRequest, onlyLocal, account)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { _, error: Throwable? ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // This check runs on its own IO coroutine after the SDK call ends, whether
                        // or not it failed, and it is not ordered with the callback below.
                        if (SdkFacade.countAccounts() == 0 && Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU) {
                            PrefsStore.remove(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                    if (error != null) {
                        // On error the callback, and so onComplete, is skipped.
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
        fun unpairAccount(
            secureRequest: AccepttoSecureJwtRequest?,
            onlyLocal: Boolean,
            account: ItsMeAccount?,
            onComplete: () -> Unit
        ) {
            // onComplete runs on the main thread only after a successful SDK call.
            unpairWithRequest(secureRequest, onlyLocal, account) {
                onComplete.invoke()
            }
        }

        /**
         * Unpairs an account
         *
         * @param accountPairingUid identification of the account to remove
         * @param onComplete callback to execute
         */
        fun unpairByUid(
            secureRequest: AccepttoSecureJwtRequest? = null,
            onlyLocal: Boolean,
            accountPairingUid: String,
            onComplete: () -> Unit
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                val account = SdkFacade.getAccountByPairingUid(accountPairingUid)
                if (account != null) {
                    // unpairAccount returns right after subscribing, so the count check below can
                    // run before the SDK call finishes; unpairWithRequest checks again once it
                    // completes.
                    unpairAccount(secureRequest, onlyLocal, account, onComplete)
                } else {
                    // A missing account skips unpairAccount, so onComplete is never invoked, yet
                    // the count check below still runs.
                    Logger.warn("Account $accountPairingUid was already unpaired on SDK")
                }
                // With no accounts left, the notification permission entry is removed
                if (SdkFacade.countAccounts() == 0 && Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU) {
                    PrefsStore.remove(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }

    }

}
