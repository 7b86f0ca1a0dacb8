/*
 * Reads the device's last known location once per start call and stores it through the database
 * passed to start. start asks Play services to check the location settings. When that check
 * reports location as present and usable and fine location permission is granted, it asks the
 * fused provider for the last location. That location is converted from LocationSample to
 * DataLocation to LocationRecord and inserted. The database is kept in a shared field, so every
 * callback writes to whichever database the most recent start call supplied.
 */
package app.location2

import android.Manifest
import android.content.Context
import android.location.Location

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task

import location.LocationSample

import app.logging.Logger

import datastore.DataStore as LocationDao

import telemetry.LocationRecord

import us.bravora.domain.location.DataLocation
import us.bravora.domain.location.DataLocationPos

import app.util2.PermissionChecker

object LocationTracker {
    /**
     * This stays null until start runs. handleLocation skips the insert while it is null.
     */
    private var database: LocationDao? = null

    /**
     * Checks the location settings and, when location is available and permitted,
     * stores the last known location in the given database.
     */
    fun start(context: Context, database: LocationDao) {
        LocationTracker.database = database

        val builder = LocationSettingsRequest.Builder().addLocationRequest(LocationRequest.create())
        val request: LocationSettingsRequest = builder.build()
        // The settings check runs asynchronously, and everything after it happens in the
        // completion listener.
        LocationServices.getSettingsClient(context).checkLocationSettings(request)
                .addOnCompleteListener { onSettingsResponse(context, it) }
    }

    private fun onSettingsResponse(context: Context, response: Task<LocationSettingsResponse>) {
        checkLocationSettings(response, context)
    }

    private fun checkLocationSettings(response: Task<LocationSettingsResponse>, context: Context) {
        try {
            // If the task failed with an ApiException, getResult throws it and the catch below
            // logs it. For example, this happens when settings are not satisfied.
            val result: LocationSettingsResponse? = response.getResult(ApiException::class.java)

            val state: LocationSettingsStates? = result?.locationSettingsStates

            // A null result or null settings state ends the flow without logging anything.
            state?.let {

                if (it.isLocationPresent && it.isLocationUsable) {
                    //ready for location updates
                    if (PermissionChecker.hasPermission(
                                    context,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // The last location can be null when the device has no cached fix.
                        // onLastLocation checks for this.
                        LocationServices.getFusedLocationProviderClient(context).lastLocation
                                .addOnCompleteListener { onLastLocation(it) }
                                .addOnFailureListener { onLocationError(it) }
                    }
                }
            }
        } catch (exception: ApiException) {
            Logger.error(exception)
        }
    }

    private fun onLastLocation(taskLocation: Task<*>) {
        // A failed task is ignored here and handled by the failure listener.
        if (!taskLocation.isSuccessful) return

        val location = taskLocation.result as Location?
        location?.let {
            handleLocation(it)
        }
    }

    private fun onLocationError(exception: Exception) {
        print(exception)

    }

    private fun handleLocation(location: Location) {
        // This logs the wall-clock time of handling, not the fix time, which comes from
        // location.time.
        Logger.log("Got a new Location (time: %s )", System.currentTimeMillis())
        database?.let {


            val sample = LocationSample(location.bearing,
                            location.longitude,
                            location.accuracy,
                            altitude = location.altitude,
                            latitude = location.latitude,
                            timestamp = location.time,
                            provider = location.provider)


            // Only position, time and accuracy move on to DataLocation. Bearing, altitude and
            // provider from the sample are not carried into the stored record.
            val dataLocation = DataLocation(
                            location = DataLocationPos(sample.latitude, sample.longitude),
                            time = sample.timestamp?.toString(),
                            accuracy = sample.accuracy)
            dataLocation.metadata = ""


            val loc = LocationRecord(dataLocation.location.latitude,
                            dataLocation.location.longitude,
                            dataLocation.timestamp,
                            dataLocation.accuracy)
            loc.metadata = dataLocation.metadata


            // One record is inserted per successful start, with no check for duplicate readings.
            it.insertLocation(loc)
        }

    }
}
