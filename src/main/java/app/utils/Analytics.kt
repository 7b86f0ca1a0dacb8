/*
 * Sends named analytics events to Firebase Analytics and keeps the Crashlytics user identity set
 * to the account from AccountHolder. init must run first, because it fills the lateinit analytics
 * instance that logEvent needs; it also sets the Crashlytics user right away. Each event call
 * refreshes the Crashlytics user, then forwards the event, then writes a table of the bundle's
 * keys to the Logger. The pairing and success hooks only re-read the current account into
 * Crashlytics.
 */
package app.utils

import android.content.Context
import android.os.Bundle
import app.account.pairing.AccountHolder
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.logging.Logger

object Analytics {
    /**
     * Accessing this before init throws UninitializedPropertyAccessException, so every logEvent
     * call depends on init having run.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        setCrashlyticsUser()
    }


    /**
     * The Crashlytics email and user id are refreshed before each event. With no current account,
     * the values already set stay in place.
     */
    fun logEvent(event: String, bundle: Bundle) {
        val account: ItsMeAccount? = AccountHolder.currentAccount()
        if (account != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("UserEmail", account.email)
            FirebaseCrashlytics.getInstance().setUserId(account.pairingUId)
        }

        firebaseAnalytics.logEvent(event, bundle)

        // Prints a header row, then one row per bundle key. An empty bundle logs only the header.
        Logger.info("|       EVENT      |      BUNDLE KEY      |       BUNDLE VALUE       |")
        for (key in bundle.keySet()) {
            Logger.info("|  $event  |      $key      |   ${bundle[key]}   |")
        }
    }

    /**
     * Alias that behaves exactly like logEvent.
     */
    fun track(event: String, bundle: Bundle) = logEvent(event, bundle)

    /** After a successful pairing the new account becomes the Crashlytics user. */
    fun onPaired() = setCrashlyticsUser()

    /**
     * Like onPaired, this only re-applies the current account to Crashlytics.
     */
    fun logSuccess() = setCrashlyticsUser()

    fun logPairSuccess() = setCrashlyticsUser()

    /**
     * Does nothing when AccountHolder has no current account, so earlier Crashlytics keys are
     * kept.
     */
    fun setCrashlyticsUser() {
        val account: ItsMeAccount? = AccountHolder.currentAccount()
        if (account != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("UserEmail", account.email)
            FirebaseCrashlytics.getInstance().setUserId(account.pairingUId)
            // UserDeviceId receives the same pairingUId value that was passed to setUserId.
            FirebaseCrashlytics.getInstance().setCustomKey("UserDeviceId", account.pairingUId)
        }
    }
}
