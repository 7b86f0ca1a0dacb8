package app.prefs

import android.content.Context
import prefs.AppPrefs
import secureauth.android.token.AccountStore
import secureauth.android.token.repository.WearPreferences

/**
 * Moves the older app's push token and watch data version into AppPrefs.
 */
class PreferenceMigrator {
    fun migrate(context: Context) {
        // Nothing is copied when the older store holds no token.
        AccountStore.getInstance(context).token?.let { AppPrefs.setRetryToken(it) }

        val dataVersion = WearPreferences.getInstance(context).getDataVersion()
        // A version of -1 is not copied, leaving AppPrefs as it was.
        if (dataVersion != -1L) {
            AppPrefs.setWearDataVersion(dataVersion)
        }
    }
}
