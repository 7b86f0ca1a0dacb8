package reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Keys attached to crash reports. */
object CrashReporting {
    fun setCustomKey(key: String, value: String?) {
        // A null value is sent as an empty string rather than being skipped.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value.orEmpty())
    }
}
