/*
 * Republishes location samples from a LocationPublisher through SolratoPublisher. run points the
 * provider at the high-accuracy request and subscribes, sending each sample to publishNext. halt
 * disposes that subscription and stops the provider. Consumers read the stream through observer,
 * which calls observePublisher() on every access.
 */
package app.location3

import android.content.Context
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import location.LocationPublisher
import app.logging.Logger
import location.LocationSample
import io.reactivex.disposables.Disposable
import us.bravora.domain.SolratoManagerScanner
import us.bravora.domain.SolratoPublisher

class LocationUpdatePublisher(applicationContext: Context) : SolratoPublisher<LocationSample>(), SolratoManagerScanner<LocationSample> {

    /*** MEMBERS ***/
    private var subscription: Disposable? = null
    private val tag = LocationUpdatePublisher::class.java.canonicalName
    override val observer: Observable<LocationSample>
        get() = observePublisher()

    private var priority = LocationPriority.BALANCED

    /**
     * All three requests use the same 3000 ms update interval and differ only in priority.
     */
    private val highAccuracyRequest: LocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(3000)

    private val balancedRequest: LocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setInterval(3000)

    private val lowPowerRequest: LocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER)
            .setInterval(3000)

    /**
     * Built with the high-accuracy request; requestLocationUpdates sets the request again before
     * each subscription.
     */
    private val locationProvider = LocationPublisher(applicationContext, highAccuracyRequest)

    /*** METHODS ***/

    override fun run() {
        Logger.info("Run with High Power")
        requestLocationUpdates(highAccuracyRequest)
    }

    private fun requestLocationUpdates(accuracyRequest: LocationRequest) {
        // Disposing first means a repeated run call does not leave an earlier subscription
        // running, which would publish every sample twice.
        subscription?.dispose()
        locationProvider.setRequest(accuracyRequest)
        subscription = locationProvider.observePublisher()
                .subscribe(this::publishNext)
    }

    override fun halt() {
        subscription?.dispose()
        // Disposing only drops this subscriber, so the provider is halted separately as well.
        locationProvider.halt()
    }
}
