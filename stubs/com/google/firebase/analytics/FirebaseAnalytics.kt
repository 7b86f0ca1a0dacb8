// Stand-in for Firebase Analytics (not served on Maven Central): keeps the logged events in memory
// and writes them to logcat instead of sending them to Google's servers.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    private val events = mutableListOf<Pair<String, Bundle>>()

    /**
     * Any name is kept here; Firebase drops invalid or reserved event names.
     */
    fun logEvent(name: String, params: Bundle?) {
        val copy = Bundle(params ?: Bundle())
        synchronized(events) { events.add(name to copy) }
        Log.i("FirebaseAnalytics", "$name $copy")
    }

    /** Events logged so far, oldest first. */
    fun loggedEvents(): List<Pair<String, Bundle>> = synchronized(events) { events.toList() }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
