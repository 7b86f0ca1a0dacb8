/*
 * Rounds and optionally anonymizes each sampled location, then stores it as a LocationRecord.
 * prepare rounds both coordinates and shifts the timestamp by delta when time anonymization is on.
 * When location anonymization is on, it also adds deltaAngles with wraparound. All of these steps
 * mutate the sample in place. While deltaAngles is null, location anonymization changes nothing.
 */
package collector

import java.math.BigDecimal
import java.math.RoundingMode
import location.LocationSample
import telemetry.LocationRecord
import us.bravora.domain.location.DataLocation
import us.bravora.domain.location.DataLocationPos
import app.util2.NumberRounder

object LocationCatcher : CatcherBase<LocationSample>() {
    /**
     * Goes through the decimal string so rounding acts on the printed value. RoundingMode.UP
     * rounds away from zero at six places: 12.3456781 becomes 12.345679, and -12.3456781 becomes
     * -12.345679.
     */
    private fun roundCoordinates(location: LocationSample): LocationSample {
        with(location) {
            longitude = BigDecimal(longitude.toString())
                    .setScale(6, RoundingMode.UP).toDouble()
            latitude = BigDecimal(latitude.toString())
                    .setScale(6, RoundingMode.UP).toDouble()
        }
        return location
    }

    /**
     * roundCoordinates mutates and returns the same object, so returning location returns the
     * amended sample.
     */
    fun prepare(location: LocationSample): LocationSample {
        val ammendedLocation = roundCoordinates(location)

        if( preferences.isTimeAnonymized() ) {
            // A null timestamp stays null.
            ammendedLocation.timestamp = ammendedLocation.timestamp?.plus(delta)
        }

        if( preferences.isLocationAnonymized() ) {
            deltaAngles?.let { angles ->
                with(NumberRounder) {
                    // The shifted value goes through roundTo with 5, and a result above 90 has 180
                    // subtracted. For example, 80.0 plus 15.0 gives 95.0, which is stored as
                    // -85.0.
                    val newLatitude = roundTo(ammendedLocation.latitude + angles.first, 5)
                    if( newLatitude > 90.0 ) {
                        ammendedLocation.latitude = newLatitude - 180
                    } else {
                        ammendedLocation.latitude = newLatitude }
                    }
                with(NumberRounder) {
                    val newLongitude = roundTo(ammendedLocation.longitude + angles.second, 5)
                    // Longitude wraps the same way above 180. For example, 170.0 plus 20.0 gives
                    // 190.0, which is stored as -170.0.
                    if( newLongitude > 180.0 ) {
                        ammendedLocation.longitude = newLongitude - 360
                    } else {
                        ammendedLocation.longitude = newLongitude }
                    }
            }
        }
        return location
    }

    /**
     * The first value of the pair shifts latitude and the second shifts longitude.
     */
    private var deltaAngles: Pair<Double, Double>? = null

    override fun handleRaw(raw: LocationSample) {
        // The domain object's time is the timestamp's string form. The record then reads latitude,
        // longitude, time and accuracy back from that object and copies its metadata.
        database.saveLocation(prepare(raw).let {
                    DataLocation(
                            location = DataLocationPos( it.latitude, it.longitude ),
                            time = it.timestamp.toString(),
                            accuracy = it.accuracy
                    ).let { it.metadata = metadata
                        LocationRecord(
                                latitude = it.location.latitude,
                                longitude = it.location.longitude,
                                time = it.timestamp,
                                accuracy = it.accuracy
                        ).also{ out: LocationRecord -> out.metadata = it.metadata }
                    }
                })
    }
    fun setActive(_active: Boolean) { super.setActiveFlag(_active) }
    fun setDeltaAngles(_deltaAngles: Pair<Double, Double>): LocationCatcher {
        this.deltaAngles = _deltaAngles
        return this
    }
}
