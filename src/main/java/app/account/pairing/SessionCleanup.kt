/*
 * Resets the app after its accounts are removed. Inside one IO coroutine it clears SDK accounts,
 * requests a fresh push token and restarts behavior tracking. It then recreates keystore keys,
 * wipes preferences while keeping the language and FIDO activation, and drops fingerprint data and
 * shortcuts. The steps run in sequence, the call itself returns at once, and onComplete comes
 * last.
 */
package app.account.pairing

import android.Manifest
import android.content.Context
import android.os.Build
import app.account.SdkFacade
import app.behavior.BehaviorManager
import prefs.AppPrefs
import prefs.PrefsStore
import app.utils.ShortcutManager
import com.soldenix.common.database.TotpStore
import com.soldenix.common.localization.LocalizedStrings
import crypto.KeyStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

interface SessionCleanup {
    companion object SessionCleanupImpl {
        /**
         * onComplete runs on an IO dispatcher thread, so any UI work inside it must switch
         * threads.
         */
        fun unpairAndCleanup(context: Context, performUnpair: Boolean, deleteTots: Boolean, onComplete: () -> Unit) {
            CoroutineScope(Dispatchers.IO)
                .launch {
                    SdkFacade.clearAccounts(performUnpair)

                    // Starts an asynchronous token request that this coroutine does not wait for.
                    AnalyticsEvents.fetchToken()

                    BehaviorManager.restartTracking()

                    // The TOTP key is deleted and the TOTP database cleared before a new key is
                    // created under the same alias.
                    if (deleteTots) {
                        val totsAlias = "TOTP_AES_KEY_CBC"
                        KeyStoreManager.deleteKey(totsAlias)
                        TotpStore.clearTotpDatabase()
                        KeyStoreManager.createKey(totsAlias, false)
                    }

                    // The default AES key is recreated on every cleanup, whatever deleteTots says.
                    val defaultAesKeyAlias = "ALIAS_DEFAULT_AES_KEY"
                    KeyStoreManager.deleteKey(defaultAesKeyAlias)
                    KeyStoreManager.createKey(defaultAesKeyAlias, false)

                    // Read before clearAll wipes the stored language id; when nothing matches, the
                    // first available language is used.
                    val language = LocalizedStrings.languages
                        .firstOrNull { it.locale.country.lowercase() == AppPrefs.languageId }
                        ?: LocalizedStrings.languages.first()

                    val preferences = AppPrefs
                    // Saved before the wipe so that FIDO activation survives it.
                    val fidoActivated = preferences.isFidoActivated
                    preferences.clearAll()

                    // Removed only on Android 13 and later, where the notification permission is
                    // defined.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PrefsStore.remove(Manifest.permission.POST_NOTIFICATIONS)
                    }
                    // Writes the kept values back after the wipe; the strings are then reloaded
                    // for the kept language.
                    preferences.setShouldShowGuide(false)
                    preferences.setLanguageId(language.locale.country)
                    preferences.setFidoActivated(fidoActivated)
                    LocalizedStrings.load()

                    PrefsStore.remove("PREF_USER_FINGERPRINT")
                    PrefsStore.remove("PREF_FINGERPRINT_COUNT")
                    KeyStoreManager.deleteKey("FINGERPRINT_KEY")

                    // Shortcuts are removed only on API 25 and later, where app shortcuts exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        ShortcutManager.removeAllShortcuts(context)
                    }

                    onComplete()
                }
        }
    }
}
