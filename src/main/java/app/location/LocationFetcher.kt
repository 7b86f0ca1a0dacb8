package app.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.account.SdkFacade
import app.logging.Logger
import com.bravora.android.sdk.api.account.ItsMeAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Gets the device position from the platform LocationManager for requests that carry a location.
 * Permission requests use request code 99; the screens hand the result back to onPermissionResult.
 */
class LocationFetcher(private val application: Application) {

    enum class LocationError {
        GPS_PROVIDER_NOT_ENABLED,
        LOCATION_FETCH_TIMEOUT,
        LOCATION_MOCKED,
        PERMISSION_DENIED
    }

    private val locationManager: LocationManager?
        get() = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val ownScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds only the listeners of the pending locate call. stopGpsUpdates removes these, but not
     * the ones added by subscribeToLocationUpdates.
     */
    private val listeners = mutableListOf<LocationListener>()
    private var timeoutJob: Job? = null

    /**
     * Starts from the permission state at construction. Later changes come through
     * checkPermission, requestLocation and onPermissionResult.
     */
    private val permissionGranted = MutableStateFlow(hasPermission())
    val permissionState: StateFlow<Boolean> get() = permissionGranted

    private val locationRequired = MutableStateFlow(false)
    val isLocationRequired: StateFlow<Boolean> get() = locationRequired

    var lastLocation: Location? = null
        private set

    /**
     * Either permission is enough, so coarse location alone counts as granted.
     */
    fun hasPermission(): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun isProviderEnabled(): Boolean = locationManager?.let { manager ->
        PROVIDERS.any { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }
    } ?: false

    /**
     * When permission is missing, onResult is not called here; the screen hands the system result
     * to onPermissionResult.
     */
    fun checkPermission(activity: Activity, account: ItsMeAccount? = null, onResult: (Boolean) -> Unit) {
        locationRequired.value = true
        if (hasPermission()) {
            permissionGranted.value = true
            onResult(true)
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    fun requestLocation(fragment: Fragment, account: ItsMeAccount? = null, onResult: (Boolean) -> Unit) {
        locationRequired.value = true
        if (hasPermission()) {
            permissionGranted.value = true
            onResult(true)
        } else {
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE)
        }
    }

    fun requestLocationPermission(context: Fragment, account: ItsMeAccount? = null, onResult: (Boolean) -> Unit) =
        requestLocation(context, account, onResult)

    fun onPermissionResult(grantResults: IntArray, onGranted: () -> Unit, onDenied: () -> Unit) {
        // Any granted entry wins, matching hasPermission. An empty array, as after a cancelled
        // dialog, counts as denied.
        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        permissionGranted.value = granted
        if (granted) onGranted() else onDenied()
    }

    /**
     * One fix from the first enabled provider; a mocked fix is refused and none within
     * FETCH_TIMEOUT_MS reports LOCATION_FETCH_TIMEOUT.
     */
    fun locate(
        lifecycleScope: CoroutineScope,
        accountSettings: ItsMeAccount?,
        onSuccess: (Location) -> Unit,
        onError: (LocationError) -> Unit
    ) {
        val manager = locationManager
        // Providers are checked before permission, so a disabled provider is reported even when
        // permission is also missing.
        if (manager == null || !isProviderEnabled()) {
            onError(LocationError.GPS_PROVIDER_NOT_ENABLED)
            return
        }
        if (!hasPermission()) {
            onError(LocationError.PERMISSION_DENIED)
            return
        }
        // Ends any earlier locate and its timeout so only one is pending; that earlier call then
        // never reports.
        stopGpsUpdates()
        // Both providers share this listener; done lets only the first fix or the timeout report.
        var done = false
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (done) return
                done = true
                stopGpsUpdates()
                // A mocked fix ends the attempt instead of waiting for a real one.
                if (location.isFromMockProvider) {
                    onError(LocationError.LOCATION_MOCKED)
                } else {
                    keep(location)
                    onSuccess(location)
                }
            }

            override fun onProviderDisabled(provider: String) {}

            override fun onProviderEnabled(provider: String) {}
        }
        try {
            enabledProviders(manager).forEach {
                // Zero time and distance ask for the first fix at once; callbacks run on the main
                // looper.
                manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper())
            }
            listeners.add(listener)
        } catch (e: SecurityException) {
            Logger.error(e, "location request refused")
            onError(LocationError.PERMISSION_DENIED)
            return
        }
        timeoutJob = lifecycleScope.launch {
            delay(FETCH_TIMEOUT_MS)
            if (!done) {
                done = true
                stopGpsUpdates()
                onError(LocationError.LOCATION_FETCH_TIMEOUT)
            }
        }
    }

    fun requestLocation(
        lifecycleScope: CoroutineScope,
        accountSettings: ItsMeAccount?,
        onSuccess: (Location) -> Unit,
        onError: (LocationError) -> Unit
    ) = locate(lifecycleScope, accountSettings, onSuccess, onError)

    fun fetchLocation(
        lifecycleScope: CoroutineScope,
        onSuccess: (Location) -> Unit,
        onError: (LocationError) -> Unit
    ) = locate(lifecycleScope, null, onSuccess, onError)

    /**
     * Reports true when an acceptable (not mocked) fix was obtained.
     */
    fun fetchLocationAndBroadcast(onResult: (Boolean) -> Unit) {
        // Uses this object's own scope, so the timeout still fires after a screen is gone. Every
        // error reports false.
        locate(ownScope, null, { onResult(true) }, { onResult(false) })
    }

    /**
     * Keeps lastLocation current until the given scope ends.
     */
    fun subscribeToLocationUpdates(lifecycleScope: CoroutineScope) {
        val manager = locationManager ?: return
        if (!hasPermission()) return
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Mocked fixes are ignored, but the subscription stays active.
                if (!location.isFromMockProvider) keep(location)
            }

            override fun onProviderDisabled(provider: String) {}

            override fun onProviderEnabled(provider: String) {}
        }
        try {
            enabledProviders(manager).forEach {
                manager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            Logger.error(e, "location updates refused")
            return
        }
        // Removal is tied to the scope's Job; stopGpsUpdates does not touch this listener.
        lifecycleScope.coroutineContext[Job]?.invokeOnCompletion {
            manager.removeUpdates(listener)
        }
    }

    private fun keep(location: Location) {
        lastLocation = location
        SdkFacade.setLocation(location)
    }

    private fun enabledProviders(manager: LocationManager): List<String> =
        PROVIDERS.filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }

    fun stopGpsUpdates() {
        // The timeout is cancelled first so it cannot report after updates stop.
        timeoutJob?.cancel()
        timeoutJob = null
        val manager = locationManager
        listeners.forEach { manager?.removeUpdates(it) }
        listeners.clear()
    }

    fun release() = stopGpsUpdates()

    companion object {
        // Public so screens can match it when forwarding permission results.
        const val REQUEST_CODE = 99
        private const val FETCH_TIMEOUT_MS = 30_000L
        private const val UPDATE_INTERVAL_MS = 60_000L
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
