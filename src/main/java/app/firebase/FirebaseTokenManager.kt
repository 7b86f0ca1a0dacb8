package app.firebase

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The app's Firebase project as the screens reach it. */
class FirebaseTokenManager(private val context: Context) {

    /**
     * Stops Crashlytics from collecting crash reports for this app.
     */
    fun disableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
    }
}
