/*
 * Random helpers that each build a fresh Random or UUID per call, producing coordinate pairs,
 * integers and UUID strings.
 */
package app.random

import java.util.Random
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

object RandomUtil {
    /**
     * Integer division truncates toward zero, so 25 gives 2 and -25 gives -2.
     */
    private fun tenthOf(random: Random): Int = random.nextInt() / 10

    fun randomLatLng(): Pair<Double, Double> {
        // nextDouble lies in [0,1), and rounding can reach the top, so latitude is a whole number
        // from 0 to 180 and longitude from 0 to 360.
        val lat = Random().nextDouble().times(180).roundToInt().toDouble()
        val lng = Random().nextDouble().times(360).roundToInt().toDouble()
        return Pair(lat, lng)
    }

    fun randomNonNegativeInt(): Int = abs(Random().nextInt())
    fun randomTenthOfInt(): Int = tenthOf(Random())
    fun randomUuid(): String = UUID.randomUUID().toString()
}
