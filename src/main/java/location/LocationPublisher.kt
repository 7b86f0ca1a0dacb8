/*
 * Publishes fused-provider location fixes as LocationSample items. Constructing it registers for
 * updates right away on the main looper. Each LocationResult may hold several locations, and each
 * is published in turn. setRequest swaps the request and registers again with the same callback,
 * and halt removes that callback.
 */
package location

import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices as LocationSettingsHelper
import com.google.android.gms.location.LocationCallback as LocationUpdateCallback
import location.LocationSample
import us.bravora.domain.SolratoPublisher

class LocationPublisher(applicationContext: Context,
                        private var request: LocationRequest) : SolratoPublisher<LocationSample>() {

  private val fusedLocationClient: FusedLocationProviderClient = LocationSettingsHelper
    .getFusedLocationProviderClient(applicationContext)

  /**
   * A single callback instance is reused for every registration, so halt's removal matches
   * whatever was registered last.
   */
  private val locationCallback = object : LocationUpdateCallback() {
    override fun onLocationResult(locationResult: LocationResult) {

      for (location in locationResult.locations) {
        with(location) {
          // timestamp comes from Location.time, UTC milliseconds.
          publishNext(LocationSample(bearing = bearing, altitude = altitude,
                 latitude = latitude, longitude = longitude, provider = provider,
                accuracy = accuracy, timestamp = time))
        }
      }
    }
  }

  init {
    // Runs after the property initialisers above because Kotlin initialises in declaration order;
    // placed earlier, the client and callback would still be null.
    requestLocationUpdates()
  }

  fun setRequest(request: LocationRequest) {
    this.request = request
    // Registering the same callback again replaces the request previously tied to it instead of
    // adding a second stream.
    requestLocationUpdates()
  }

  private fun requestLocationUpdates() {
    // Results are delivered on the main thread, so publishNext runs there.
    fusedLocationClient.requestLocationUpdates(
            request,
            locationCallback,
            Looper.getMainLooper())
  }

  fun halt() {
    fusedLocationClient.removeLocationUpdates(locationCallback)
  }
}
