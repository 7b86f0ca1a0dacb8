/*
 * Handles broadcasts. When the action is the location-providers-changed one and demo mode is off,
 * it pushes true into SessionState.locationSwitchSubject, which makes SessionState recompute its
 * cached location availability.
 */
package com.soldenix.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.Logger

class ProvidersBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("Providers changed")
        val action = intent.action
        // A null action is ignored, and isDemoModeEnabled is fixed to false, so the action string
        // alone decides.
        if (action != null && !isDemoModeEnabled() && action
            == "android.location.PROVIDERS_CHANGED") {
            Logger.debug("in android.location.PROVIDERS_CHANGED")
            SessionState.locationSwitchSubject.onNext(true)
        }
    }

    companion object {
        private val logTag = ProvidersBroadcastReceiver::class.java.name
    }
}
