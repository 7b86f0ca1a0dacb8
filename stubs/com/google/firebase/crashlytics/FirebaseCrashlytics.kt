// Stand-in for Firebase Crashlytics (not served on Maven Central): keeps the user id, custom keys
// and breadcrumb log in memory and writes them to logcat instead of uploading them.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    @Volatile
    var userId: String? = null
        private set
    val customKeys: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
    val messages: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun setUserId(identifier: String) {
        userId = identifier
    }

    /**
     * No cap on key count or value length here, unlike Crashlytics.
     */
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    @Volatile
    var collectionEnabled = true
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun log(message: String) {
        messages.add(message)
        Log.i("FirebaseCrashlytics", message)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
