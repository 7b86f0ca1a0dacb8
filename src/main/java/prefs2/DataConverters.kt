package prefs2

import com.bravora.android.sdk.api.models.DataLocation
import com.bravora.android.sdk.api.models.DataSensor
import com.bravora.android.sdk.api.models.DataWifi
import com.google.gson.Gson

/**
 * Converts any object to DataLocation through a JSON round trip, so only fields whose JSON names
 * match survive; unmatched fields are dropped. A new Gson instance is built on each call.
 */
fun <T> T.copyDataLocation(): DataLocation {
    // todo: test performance for this specific one - log exec time
    return Gson().fromJson(Gson().toJson(this), DataLocation::class.java)
}

/**
 * Converts items one by one and keeps their order; an empty list gives an empty list.
 */
fun <T> List<T>.copyDataLocations(): List<DataLocation> = this.map { it.copyDataLocation() }

fun <T> T.copyDataSensor(): DataSensor {
    // todo: test performance for this specific one - log exec time
    return Gson().fromJson(Gson().toJson(this), DataSensor::class.java)
}

fun <T> List<T>.copyDataSensors(): List<DataSensor> = this.map { it.copyDataSensor() }

fun <T> T.copyDataWifi(): DataWifi {
    // todo: test performance for this specific one - log exec time
    return Gson().fromJson(Gson().toJson(this), DataWifi::class.java)
}

fun <T> List<T>.copyDataWifis(): List<DataWifi> = this.map { it.copyDataWifi() }
