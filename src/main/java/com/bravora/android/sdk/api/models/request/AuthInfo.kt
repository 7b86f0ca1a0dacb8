/*
 * Parcelable, Gson-mapped snapshot of coordinates, accuracy and a timestamp string, produced by
 * the companion's generate from SdkFacade's location.
 */
package com.bravora.android.sdk.api.models.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import app.account.SdkFacade

import util.AppIdentity

@Parcelize
data class AuthInfo(
        @SerializedName("latitude")
        var latitude: Float,
        @SerializedName("longitude")
        var longitude: Float,
        @SerializedName("accuracy")
        var accuracy: Float,
        @SerializedName("timestamp")
        var timestamp: String
) : Parcelable {
    companion object {
        // Builds an AuthInfo from the last known location, or null when none is available
        fun generate(): AuthInfo? {
            // The return inside the inline apply leaves generate itself, so only a null location
            // falls through to return null.
            SdkFacade.getLocation()?.apply {
                // Timestamp comes from AppIdentity, not the location.
                return AuthInfo(
                        latitude.toFloat(), longitude.toFloat(),
                        accuracy,
                        AppIdentity.getTimestampToNow()

                )
            }
            return null
        }
    }
}
