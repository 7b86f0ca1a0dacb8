/*
 * Rounds a double half-up to a given number of decimal places and rejects a negative count.
 */
package app.util2

import java.math.BigDecimal
import java.math.RoundingMode

object NumberRounder {

    fun roundTo(value: Double, places: Int): Double {
        if (places < 0) throw IllegalArgumentException()
        // BigDecimal(double) keeps the exact binary value, so 2.675 rounds to 2.67 at 2 places.
        val bd = BigDecimal(value.toDouble())
        val rounded = bd.setScale(places, RoundingMode.HALF_UP)
        return rounded.toDouble()
    }
}
