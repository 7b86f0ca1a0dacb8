/*
 * Holds process-wide session data: the workstation list, the dynamic menus, and RxJava
 * PublishSubjects used as event channels between components. Location counts as available only
 * when the fine-location permission is granted and either the GPS or the network provider is
 * enabled. locationSwitchSubject refreshes a private gpsEnabled cache on each emission, while
 * isLocationReady recomputes from the system on every call.
 */
package com.soldenix.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import io.reactivex.subjects.PublishSubject
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.model.DynamicMenu
import app.logging.Logger

object SessionState {
    var workstations: List<WorkstationResponse> = emptyList()
    val dynamicMenus : MutableList<DynamicMenu> = ArrayList()

    val gpsEnabledSubject = PublishSubject.create<Boolean>()

    val emailVerifiedSubject = PublishSubject.create<Boolean>()

    val locationChangeSubject = PublishSubject.create<Boolean>()

    /**
     * Subscribed while the object initializes, so every onNext, such as the one from
     * ProvidersBroadcastReceiver, updates gpsEnabled. PublishSubject does not replay, so only
     * emissions after this subscription count.
     */
    val locationSwitchSubject = PublishSubject.create<Boolean>().apply {
        subscribe {
            gpsEnabled = isLocationAvailable()
        }
    }

    private var gpsEnabled = false

    fun isLocationReady(): Boolean {
        return isLocationAvailable()
    }

    private fun isLocationAvailable(): Boolean {
        // The permission is checked first, so the LocationManager is not queried without it.
        return if (!hasFineLocationPermission()) {
            false
        } else isGpsOrNetworkEnabled()
    }

    private fun isGpsOrNetworkEnabled(): Boolean {
        var enabled = false
        // Reads through the application instance, so it needs the application to have been
        // created.
        val locManager = ItsMeApplication.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!isGpsEnabled && !isNetworkEnabled) {
            Logger.error("gpsSwitchStateReceiver.onReceive() location disabled ")
        } else {
            enabled = true
            Logger.error("gpsSwitchStateReceiver.onReceive() location is enabled: " +
                    "isGpsEnabled=" + isGpsEnabled + " and isNetworkEnabled=" + isNetworkEnabled)
        }
        return enabled
    }

    private fun hasFineLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
                ItsMeApplication.instance, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }
}
